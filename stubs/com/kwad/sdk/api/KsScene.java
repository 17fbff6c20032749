/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api, an ad service, not rebuilt): an ad request's slot and screen
 * orientation; the placeholder ad is the same for every slot.
 */
package com.kwad.sdk.api;

public class KsScene {
    public static class Builder {
        public Builder(long posId) {
        }

        public Builder screenOrientation(int orientation) {
            return this;
        }

        public KsScene build() {
            return new KsScene();
        }
    }
}
