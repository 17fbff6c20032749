/*
 * Stand-in for the ad mediation SDK (an ad service, not served): what the interstitial adapter
 * reports to its host.
 */
package adapter;

import ads.core.base.common.ContainerCallback;

public interface AdListeners {
    interface AdLoadListener {
        void onAdReady(ContainerCallback showAction);

        void onAdLoadFailed(String posJson, String code, String msg);

        void onShowSuccess();

        void onShowFailed(String code, String msg);

        void onAdClicked();
    }

    interface AdEventListener extends ads.core.base.common.listener.AdEventListener {
    }
}
