// Stand-in for the ad SDK's eCPM info of a shown ad (an ad service, not rebuilt here): the ad
// unit's slot id and the request id of the load that brought the ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationAdEcpmInfo {
    private static final String SDK_NAME = "standin";
    private static final String ECPM = "0";
    private static final int REQ_BIDDING_TYPE_NORMAL = 1;

    private final String mSlotId;
    private final String mRequestId;

    MediationAdEcpmInfo(String slotId, String requestId) {
        mSlotId = slotId;
        mRequestId = requestId;
    }

    public String getSdkName() {
        return SDK_NAME;
    }

    public String getSlotId() {
        return mSlotId;
    }

    public String getEcpm() {
        return ECPM;
    }

    public int getReqBiddingType() {
        return REQ_BIDDING_TYPE_NORMAL;
    }

    public String getRequestId() {
        return mRequestId;
    }
}
