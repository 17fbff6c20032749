/*
 * Stand-in for the ad mediation SDK (an ad service, not served): the base the splash and rewarded
 * video adapters extend — the shared AdCore plus the load listener (baseListener) and event listener
 * (rawListener).
 */
package adapter.adapter.core.adapter;

import android.app.Activity;

import com.evsarel.sdk.duotsdk.AdCore;
import com.evsarel.sdk.duotsdk.ExParams;

public abstract class AdBase extends AdCore {
    protected final AdListeners.AdLoadListener baseListener;
    protected final AdListeners.AdEventListener rawListener;

    public AdBase(Activity activity, String posId, ExParams exParams, AdListeners.AdLoadListener baseListener,
                  AdListeners.AdEventListener rawListener) {
        super(activity, posId, exParams);
        this.baseListener = baseListener;
        this.rawListener = rawListener;
    }

    /** An adapter with no load of this form (the splash fetches with fetchAd) reports a failed load. */
    public void loadAd(ExParams exParams) {
        baseListener.onFail(null, "-1", "该广告类型不支持 loadAd");
    }
}
