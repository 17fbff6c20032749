/*
 * Stand-in for the ad mediation SDK (an ad service, not served): the base the full-screen video
 * adapters extend — the shared AdCore plus the load listener (loadListener) and event listener
 * (adListener).
 */
package adapter.sdk.mediation.core;

import android.app.Activity;

import com.evsarel.sdk.duotsdk.AdCore;
import com.evsarel.sdk.duotsdk.ExParams;

public abstract class AdBase extends AdCore {
    protected final AdListeners.AdLoadListener loadListener;
    protected final AdListeners.AdEventListener adListener;

    public AdBase(Activity activity, String posId, ExParams exParams, AdListeners.AdLoadListener loadListener,
                  AdListeners.AdEventListener adListener) {
        super(activity, posId, exParams);
        this.loadListener = loadListener;
        this.adListener = adListener;
    }
}
