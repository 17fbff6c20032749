/*
 * Stand-in for the ad mediation SDK (an ad service, not served): what the full-screen video adapters
 * report to their host.
 */
package adapter.sdk.mediation.core;

import ads.core.base.common.ContainerCallback;

public interface AdListeners {
    interface AdLoadListener {
        void onLoaded(ContainerCallback showAction);

        void onLoadFailed(String posJson, String code, String msg);

        void onShowSuccess();

        void onShowFailed(String code, String msg);

        void onAdClicked();
    }

    interface AdEventListener extends ads.core.base.common.listener.AdEventListener {
    }
}
