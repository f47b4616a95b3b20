/*
 * Receives the WeChat Pay result when the WeChat SDK returns to this activity. handleIntent passes
 * the response to onResp. For a pay response it posts a "PayFinished" event to Manager on the UI
 * thread of Manager's current activity. The activity finishes after every response.
 */
package com.bravilio.xiaoji.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bravilio.xiaoji.PayType;
import com.common.manager.Manager;
import com.common.sdk.WXSDK;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static String TAG = "JJJ_WXPayEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            WXSDK.getWxApi().handleIntent(intent, this);
        }
        catch(Exception e) {
            Log.e(TAG, String.format("WXPay onCreate: %s", e));
        }   
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e(TAG, "onReq");
    }

    @Override
    public void onResp(final BaseResp baseResp) {
        // Type 5 marks a pay response. Other response types are ignored apart from finishing.
        if (baseResp.getType() == 5) { //微信支付回调
            Manager.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The raw WeChat error code is passed through as status, so the receiver
                        // must interpret it.
                        jsonObject.put("status", baseResp.errCode);
                        jsonObject.put("payType", PayType.WX);
                        Manager.getInstance().SendEvent("PayFinished", jsonObject);
                    } catch (JSONException e) {
                        Log.e(TAG, String.format("WXPay: %s", e));
                    }
                }
            });
        }

        // Runs for every response, so this activity never stays open after handling one.
        finish();
    }
}
