/*
 * Stand-in for the ad mediation SDK (an ad service, not served): what the splash and rewarded video
 * adapters report to their host (DUOTSDK's loaders).
 */
package adapter.adapter.core.adapter;

import ads.core.base.common.ContainerCallback;

public interface AdListeners {
    interface AdLoadListener {
        void show(ContainerCallback showAction);

        void onFail(String posJson, String code, String msg);

        void onShowSuccess();

        void onShowFailed(String code, String msg);

        void onClick();
    }

    interface AdEventListener extends ads.core.base.common.listener.AdEventListener {
    }
}
