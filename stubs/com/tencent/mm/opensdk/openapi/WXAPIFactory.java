// Stand-in for the WeChat SDK's API factory (the served SDK only talks to the signature-checked WeChat app,
// which cannot run here): its API is the stand-in WeChat app.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXAppStandIn(context, appId);
    }
}
