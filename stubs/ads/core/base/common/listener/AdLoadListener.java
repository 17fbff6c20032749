/*
 * Stand-in for the ad mediation SDK (an ad service, not served): what a banner or native express
 * adapter reports to its host about loading and showing.
 */
package ads.core.base.common.listener;

import ads.core.base.common.ContainerCallback;

public interface AdLoadListener {
    void onAdLoaded(ContainerCallback showAction);

    void onAdFailed(String posJson, String code, String msg);

    void onShowSuccess();

    void onShowFailed(String code, String msg);

    void onAdClicked();
}
