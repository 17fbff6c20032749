/*
 * Stand-in for the ad mediation SDK (an ad service, not served): the base the interstitial adapter
 * extends — the shared AdCore plus its load listener (adListeners) and event listener (eventListener).
 */
package adapter;

import android.app.Activity;

import com.evsarel.sdk.duotsdk.AdCore;
import com.evsarel.sdk.duotsdk.ExParams;

public abstract class AdBase extends AdCore {
    protected final AdListeners.AdLoadListener adListeners;
    protected final AdListeners.AdEventListener eventListener;

    public AdBase(Activity activity, String posId, ExParams exParams, AdListeners.AdLoadListener listener,
                  AdListeners.AdEventListener eventListener) {
        super(activity, posId, exParams);
        this.adListeners = listener;
        this.eventListener = eventListener;
    }

    public abstract void loadAd();
}
