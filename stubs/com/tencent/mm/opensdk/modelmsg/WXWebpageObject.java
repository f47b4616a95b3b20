// Stand-in for the WeChat SDK's shared web page (the served SDK only talks to the signature-checked WeChat
// app, which cannot run here).
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
