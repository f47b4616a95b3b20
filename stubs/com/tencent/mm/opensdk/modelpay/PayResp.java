// Stand-in for the WeChat SDK's pay answer (the served SDK only talks to the signature-checked WeChat app,
// which cannot run here; billing is not rebuilt).
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return PayReq.TYPE;
    }
}
