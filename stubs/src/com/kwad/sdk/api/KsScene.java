/* Stand-in for the Kuaishou ad SDK, which is not served: only the members the app calls. */
package com.kwad.sdk.api;

public class KsScene {
    /**
     * posId and width are kept but never read by these stubs.
     */
    final long posId;
    int adNum = 1;
    int width;

    KsScene(long posId) {
        this.posId = posId;
    }

    public static class Builder {
        private final KsScene scene;

        public Builder(long posId) {
            scene = new KsScene(posId);
        }

        public Builder adNum(int adNum) {
            scene.adNum = adNum;
            return this;
        }

        public Builder width(int width) {
            scene.width = width;
            return this;
        }

        public KsScene build() {
            return scene;
        }
    }
}
