// Stand-in for the ad SDK's mediation manager of a reward video ad (an ad service, not rebuilt here).
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationRewardManager extends MediationBaseManager {

    public MediationRewardManager(String slotId, String requestId) {
        super(slotId, requestId);
    }
}
