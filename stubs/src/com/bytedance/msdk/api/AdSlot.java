/* Stand-in for the GroMore mediation ad SDK (msdk), which is not served: only the members the app calls. */
package com.bytedance.msdk.api;

public class AdSlot {
    int imageWidth;
    int imageHeight;
    int adCount = 1;
    int adStyleType;

    public int getAdCount() {
        return adCount;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setImageAdSize(int width, int height) { slot.imageWidth = width; slot.imageHeight = height; return this; }
        /**
         * The setters that return at once drop their argument here, where the GroMore AdSlot keeps
         * it.
         */
        public Builder setSupportDeepLink(boolean support) { return this; }
        public Builder setAdCount(int count) { slot.adCount = count; return this; }
        public Builder setRewardName(String name) { return this; }
        public Builder setRewardAmount(int amount) { return this; }
        public Builder setUserID(String userId) { return this; }
        public Builder setMediaExtra(String extra) { return this; }
        public Builder setAdStyleType(int type) { slot.adStyleType = type; return this; }

        public AdSlot build() { return slot; }
    }
}
