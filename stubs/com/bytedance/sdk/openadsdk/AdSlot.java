// Stand-in for the ad SDK's ad slot: keeps the size an express ad view is made at.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    int width;
    int height;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) { return this; }
        public Builder setSupportDeepLink(boolean support) { return this; }
        public Builder setAdCount(int count) { return this; }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.width = (int) width;
            slot.height = (int) height;
            return this;
        }

        public AdSlot build() { return slot; }
    }
}
