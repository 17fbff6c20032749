/*
 * Stand-in for the ad mediation SDK (com.evsarel.sdk.duotsdk, an ad service, not served): the extra
 * parameters a caller hands to an ad load — server-side verification data and the ad view's width.
 */
package com.evsarel.sdk.duotsdk;

public class ExParams {
    public String customData;
    public String userId;
    public float viewDpWidth;

    public ExParams setCustomData(String customData) {
        this.customData = customData;
        return this;
    }

    public ExParams setUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
