/*
 * Stand-in for the ad mediation SDK (an ad service, not served): the base the banner and native express
 * adapters extend — the shared AdCore plus the load listener (callbacks) and event listener (listener).
 */
package ads.core.base.common;

import android.app.Activity;

import com.evsarel.sdk.duotsdk.AdCore;
import com.evsarel.sdk.duotsdk.ExParams;

import ads.core.base.common.listener.AdEventListener;
import ads.core.base.common.listener.AdLoadListener;

public abstract class AdBase extends AdCore {
    protected final AdLoadListener callbacks;
    protected final AdEventListener listener;

    public AdBase(Activity activity, String posId, ExParams params, AdLoadListener loadListener, AdEventListener listener) {
        super(activity, posId, params);
        this.callbacks = loadListener;
        this.listener = listener;
    }
}
