/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api, an ad service, not rebuilt): an ad request's slot and screen
 * orientation; the placeholder ad is the same for every slot but 0, which has no ad to fill.
 */
package com.kwad.sdk.api;

public class KsScene {
    final long posId;

    private KsScene(long posId) {
        this.posId = posId;
    }

    public static class Builder {
        private final long posId;

        public Builder(long posId) {
            this.posId = posId;
        }

        public Builder screenOrientation(int orientation) {
            return this;
        }

        public KsScene build() {
            return new KsScene(posId);
        }
    }
}
