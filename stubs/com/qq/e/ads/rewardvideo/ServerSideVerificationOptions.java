/*
 * Stand-in for the GDT ad SDK (com.qq.e, an ad service, not rebuilt): the data the ad server would
 * pass to the app's server on a reward; no ad server runs here, so it is not kept.
 */
package com.qq.e.ads.rewardvideo;

public class ServerSideVerificationOptions {
    public static class Builder {
        public Builder setCustomData(String customData) {
            return this;
        }

        public Builder setUserId(String userId) {
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions();
        }
    }
}
