/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api, an ad service, not rebuilt): how a video is played; the
 * placeholder plays no video, so it is not kept.
 */
package com.kwad.sdk.api;

public class KsVideoPlayConfig {
    public static class Builder {
        public Builder showLandscape(boolean landscape) {
            return this;
        }

        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig();
        }
    }
}
