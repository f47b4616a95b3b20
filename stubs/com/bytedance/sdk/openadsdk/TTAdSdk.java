// Stand-in for the ad SDK's entry point (an ad service, not rebuilt here): it serves the one ad
// manager, with no set-up needed.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager mAdManager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return mAdManager;
    }
}
