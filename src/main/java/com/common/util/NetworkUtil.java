package com.common.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NetworkUtil {
    private static final String TAG = "JJJ_NetworkUtil";
    private static final String WX_API_URL = "https://api.weixin.qq.com";

    /**
     * GETs url on a background thread, then sends handler the message what with the body under
     * "result". The body's bytes are kept as ISO-8859-1 characters, so the handler can decode the
     * text in the charset it finds. The system property wx.api.url, when set, replaces the WeChat
     * API address at the start of url.
     */
    public static void sendWxAPI(final Handler handler, final String url, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String apiUrl = System.getProperty("wx.api.url");
                String target = url;
                if (apiUrl != null && url.startsWith(WX_API_URL)) {
                    target = apiUrl + url.substring(WX_API_URL.length());
                }
                try (InputStream in = new URL(target).openStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        body.write(buffer, 0, n);
                    }
                    Bundle data = new Bundle();
                    data.putString("result", new String(body.toByteArray(), "ISO-8859-1"));
                    Message msg = handler.obtainMessage(what);
                    msg.setData(data);
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    Log.e(TAG, String.format("sendWxAPI %s: %s", target, e));
                }
            }
        }).start();
    }
}
