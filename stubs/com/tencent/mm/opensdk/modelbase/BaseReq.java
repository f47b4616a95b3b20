// Stand-in for the WeChat SDK's request base (the served SDK only talks to the signature-checked WeChat app,
// which cannot run here).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
