/*
 * Stand-in for the ad mediation SDK (an ad service, not served): the show action an adapter hands to
 * the host once its ad is ready; the host runs it with the container (and a callback or tag). All four
 * adapter bases use this one type.
 */
package ads.core.base.common;

import android.view.ViewGroup;

public interface ContainerCallback {
    void onReady(ViewGroup adContainer, Object tag);
}
