// Stand-in for the ad SDK's mediation settings of an ad request (an ad service, not rebuilt
// here): the stand-in's ads take none.
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationAdSlot {

    public static class Builder {

        public MediationAdSlot build() {
            return new MediationAdSlot();
        }
    }
}
