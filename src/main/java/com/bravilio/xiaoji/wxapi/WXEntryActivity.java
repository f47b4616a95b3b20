/*
 * Completes WeChat OAuth login after the WeChat SDK returns to this activity. handleIntent
 * delivers the response to onResp, which on success takes the auth code, starts an HTTP request
 * through NetworkUtil.sendWxAPI, and finishes the activity. The static WXHandler then drives the
 * rest of the chain, using the step numbers passed to sendWxAPI (1 token exchange, 2 token check,
 * 3 refresh, 4 user info). Step 2 goes to 4 when the token is valid and to 3 otherwise, and 3 goes
 * on to 4. The tokens live in static fields shared across steps, and the final user JSON, or an
 * empty string on most failures, goes to Manager.SendWXLoginBack.
 */
package com.bravilio.xiaoji.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.common.manager.Manager;
import com.common.sdk.WXSDK;
import com.common.util.NetworkUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI m_wxApi;
    /**
     * Static so the request chain still has a handler after the activity finishes. Each onCreate
     * replaces it.
     */
    private static WXHandler m_wXHandler;
    private static String TAG = "JJJ_WXEntryActivity";

    private String m_appId = "";
    private String m_appSecret = "";

    /**
     * Results of earlier steps that later steps read, such as the token and openid for user info.
     * They stay set across logins until overwritten.
     */
    private static String m_openId = "";
    private static String m_accessToken = "";
    private static String m_refreshToken = "";
    private static String m_scope = "";
    private static String m_nickname = "";
    private static String m_sex = "";
    private static String m_province = "";
    private static String m_city = "";
    private static String m_country = "";
    private static String m_headimgurl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_appId = WXSDK.getAppId();
        m_appSecret = WXSDK.getAppSecret();
        Log.i(TAG, String.format("appId: %s", m_appId));

        m_wxApi = WXSDK.getWxApi();
        // Created here, on the main thread, so the handler runs its steps on the main Looper.
        m_wXHandler = new WXHandler(this);

        try {
            Intent intent = getIntent();
            m_wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent matches the response now being handled.
        setIntent(intent);
        m_wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        boolean bResult = false;
        // Every error code other than ERR_OK shows a toast and skips the token request.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "拒绝授权微信登录", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "取消了微信登录", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                Toast.makeText(this, "不支持微信登录", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_OK:
                bResult = true;
                break;
            default:
                Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
                break;
        }

        if (bResult)  {
            switch (baseResp.getType()) {
                // Type 1 is the login response, so the cast to SendAuth.Resp holds only in this
                // case.
                case 1: //RETURN_MSG_TYPE_LOGIN
                    //拿到了微信返回的code,立马再去请求access_token
                    String code = ((SendAuth.Resp) baseResp).code;
                    Log.i(TAG, String.format("code: %s", code));

                    //通过网络请求从微信服务获取access_token和refresh_token
                    NetworkUtil.sendWxAPI(m_wXHandler, 
                    String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", 
                    m_appId, m_appSecret, code), 1);
                    break;
            }
        }

        // 后退
        finish();
    }

    /**
     * Static and holding no activity reference, so queued replies do not keep the finished
     * activity alive.
     */
    private static class WXHandler extends Handler {

        /**
         * The activity argument is ignored.
         */
        public WXHandler(WXEntryActivity activity) {

        }

        @Override
        public void handleMessage(Message msg) {
            // Each reply body is read from the "result" entry of the message data.
            Bundle bundle = msg.getData();
            switch (msg.what) {
                // Stores the token set from the exchange, then checks the access token with
                // request 2.
                case 1: //GET_TOKEN
                    try {
                        JSONObject jsonObject = new JSONObject(bundle.getString("result"));
                        m_openId = jsonObject.getString("openid");
                        m_accessToken = jsonObject.getString("access_token");
                        m_refreshToken = jsonObject.getString("refresh_token");
                        m_scope = jsonObject.getString("scope");
                        Log.i(TAG, String.format("GET_TOKEN: openId: %s, scope: %s", m_openId, m_scope));

                        NetworkUtil.sendWxAPI(m_wXHandler, 
                        String.format("https://api.weixin.qq.com/sns/auth?access_token=%s&openid=%s", 
                        m_accessToken, m_openId), 2);
                    }
                    catch(JSONException e) {
                        Log.e(TAG, e.getMessage());
                        Manager.getInstance().SendWXLoginBack("");
                    }
                    break;

                // A non-zero errcode from the check leads to a refresh with request 3 rather than
                // going straight to user info.
                case 2: //CHECK_TOKEN
                    try {
                        JSONObject jsonObject = new JSONObject(bundle.getString("result"));
                        int errcode = jsonObject.getInt("errcode");
                        Log.i(TAG, String.format("CHECK_TOKEN: errcode: %s", errcode));
                        if (errcode == 0) {
                            NetworkUtil.sendWxAPI(m_wXHandler, 
                            String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", 
                            m_accessToken, m_openId), 4);
                        }
                        else {
                            NetworkUtil.sendWxAPI(m_wXHandler, 
                            String.format("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s", 
                            WXSDK.getAppId(), m_refreshToken), 3);
                        }
                    }
                    catch(JSONException e) {
                        // Unlike the other steps, a parse failure here only logs and sends no
                        // result to Manager, so the chain stops silently.
                        Log.e(TAG, e.getMessage());
                    }
                    break;

                // Stores the refreshed token set, then asks for user info with request 4.
                case 3: //REFRESH_TOKEN
                    try {
                        JSONObject jsonObject = new JSONObject(bundle.getString("result"));
                        m_openId = jsonObject.getString("openid");
                        m_accessToken = jsonObject.getString("access_token");
                        m_refreshToken = jsonObject.getString("refresh_token");
                        m_scope = jsonObject.getString("scope");
                        Log.i(TAG, String.format("REFRESH_TOKEN: openId: %s, scope: %s", m_openId, m_scope));
                        NetworkUtil.sendWxAPI(m_wXHandler, 
                        String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", 
                        m_accessToken, m_openId), 4);
                    }
                    catch(JSONException e) {
                        Log.e(TAG, e.getMessage());
                        Manager.getInstance().SendWXLoginBack("");
                    }
                    break;

                case 4: //GET_INFO
                    try {
                        Log.i(TAG, String.format("GET_INFO: result: %s", bundle.getString("result")));
                        JSONObject jsonObject = new JSONObject(bundle.getString("result"));
                        // Re-encodes the nickname: its bytes in the encoding that WXSDK detects
                        // are decoded as UTF-8.
                        String encoding = WXSDK.getEncoding(jsonObject.getString("nickname"));
                        m_nickname = new String(jsonObject.getString("nickname").getBytes(encoding),"utf-8");
                        m_sex = jsonObject.getString("sex");
                        m_province = jsonObject.getString("province");
                        m_city = jsonObject.getString("city");
                        m_country = jsonObject.getString("country");
                        m_headimgurl = jsonObject.getString("headimgurl");
                        Log.i(TAG, String.format("GET_INFO: nickname: %s, sex: %s, province: %s, city: %s, country: %s, headimgurl: %s", 
                        m_nickname, m_sex, m_province, m_city, m_country, m_headimgurl));

                        // Only openid, the two tokens, nickname and avatar URL are passed on. The
                        // other profile fields are just logged.
                        JSONObject jsonInfo = new JSONObject();
                        jsonInfo.put("openId", m_openId);
                        jsonInfo.put("accessToken", m_accessToken);
                        jsonInfo.put("refreshToken", m_refreshToken);
                        jsonInfo.put("nickname", m_nickname);
                        jsonInfo.put("headimgurl", m_headimgurl);
                        Manager.getInstance().SendWXLoginBack(jsonInfo.toString());
                    }
                    catch(JSONException e) {
                        Log.e(TAG, e.getMessage());
                        Manager.getInstance().SendWXLoginBack("");
                    }
                    catch(UnsupportedEncodingException e) {
                        Log.e(TAG, e.getMessage());
                        Manager.getInstance().SendWXLoginBack("");
                    }
                    break;

                default:
                    break;
            }
        }
    }

}
