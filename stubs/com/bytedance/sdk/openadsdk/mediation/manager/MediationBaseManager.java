// Stand-in for the ad SDK's mediation manager of one loaded ad (an ad service, not rebuilt here):
// ready from load until the ad is shown or destroyed; once shown it gives the shown ad's info.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationBaseManager {
    private final String mSlotId;
    private final String mRequestId;
    private boolean mReady = true;
    private MediationAdEcpmInfo mShowEcpm;

    public MediationBaseManager(String slotId, String requestId) {
        mSlotId = slotId;
        mRequestId = requestId;
    }

    public boolean isReady() {
        return mReady;
    }

    public MediationAdEcpmInfo getShowEcpm() {
        return mShowEcpm;
    }

    public void destroy() {
        mReady = false;
    }

    /** Called by the stand-in's ad when it is shown. */
    public void onShow() {
        mReady = false;
        mShowEcpm = new MediationAdEcpmInfo(mSlotId, mRequestId);
    }
}
