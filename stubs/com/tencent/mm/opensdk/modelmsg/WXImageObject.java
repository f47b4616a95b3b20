// Stand-in for the WeChat SDK's shared image (the served SDK only talks to the signature-checked WeChat app,
// which cannot run here).
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
