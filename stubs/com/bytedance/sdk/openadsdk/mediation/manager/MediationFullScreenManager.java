// Stand-in for the ad SDK's mediation manager of a full-screen video ad (an ad service, not rebuilt here).
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationFullScreenManager extends MediationBaseManager {

    public MediationFullScreenManager(String slotId, String requestId) {
        super(slotId, requestId);
    }
}
