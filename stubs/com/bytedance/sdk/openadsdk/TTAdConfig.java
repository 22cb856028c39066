// Stand-in for the Pangle SDK: the initialisation settings.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    public final String appId;

    TTAdConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * This and coppa drop their argument here, unlike the Pangle SDK, which keeps both
         * settings.
         */
        public Builder supportMultiProcess(boolean supportMultiProcess) {
            return this;
        }

        public Builder coppa(int coppa) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(appId);
        }
    }
}
