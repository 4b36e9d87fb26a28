// Stand-in for the 穿山甲 (Pangle) ad SDK com.bytedance.sdk.openadsdk, which can't be had here.
package com.bytedance.sdk.openadsdk;

/**
 * 广告请求参数；本替身只用到广告位ID与模板尺寸，其余参数照收不用
 */
public class AdSlot {
    String codeId;
    float expressViewWidth;
    float expressViewHeight;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressViewWidth = width;
            slot.expressViewHeight = height;
            return this;
        }

        /**
         * This setter ignores its arguments, as do the setters after it. The real AdSlot.Builder
         * keeps these values in the slot it builds.
         */
        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        public Builder setAdCount(int adCount) {
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
