/*
 * Stand-in for the ad mediation SDK (com.evsarel.sdk.duotsdk, an ad service, not served): the state
 * every adapter base shares; the four AdBase packages (adapter, adapter.adapter.core.adapter,
 * adapter.sdk.mediation.core, ads.core.base.common) extend it and add their own listener fields.
 */
package com.evsarel.sdk.duotsdk;

import android.app.Activity;

public abstract class AdCore {
    protected Activity activity;
    protected final String posId;
    protected final ExParams params;

    protected AdCore(Activity activity, String posId, ExParams params) {
        this.activity = activity;
        this.posId = posId;
        this.params = params;
    }
}
