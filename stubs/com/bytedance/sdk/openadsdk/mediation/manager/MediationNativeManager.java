// Stand-in for the ad SDK's mediation manager of a express (banner) ad (an ad service, not rebuilt here).
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationNativeManager extends MediationBaseManager {

    public MediationNativeManager(String slotId, String requestId) {
        super(slotId, requestId);
    }
}
