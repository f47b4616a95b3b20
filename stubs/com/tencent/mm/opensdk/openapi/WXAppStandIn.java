// Stand-in for the WeChat SDK's API together with the WeChat app it talks to (the served SDK only
// talks to the signature-checked WeChat app, which cannot run here; sign-in and billing services
// are not rebuilt). A request is answered as WeChat answers: it starts the app's
// .wxapi.WXEntryActivity (.wxapi.WXPayEntryActivity for pay) with an intent that carries the
// answer, and handleIntent turns that intent back into the answer. Sign-in answers with a code
// made for that request, share logs what reached WeChat, and pay answers unpaid. Only a test's
// own call changes these answers.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.UUID;

public class WXAppStandIn implements IWXAPI {
    private static final String TAG = "WXAppStandIn";
    private static final String EXTRA_TYPE = "wx_type";
    private static final String EXTRA_ERR_CODE = "wx_err_code";
    private static final String EXTRA_CODE = "wx_code";
    private static final String EXTRA_STATE = "wx_state";

    private static boolean sInstalled = true;
    private static int sAuthErrCode = BaseResp.ErrCode.ERR_OK;
    private static boolean sPaid = false;

    private final Context mContext;
    private String mAppId;

    WXAppStandIn(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    /** For tests: whether WeChat is installed. */
    public static void setInstalled(boolean installed) {
        sInstalled = installed;
    }

    /** For tests: the answer to a sign-in request, e.g. ERR_USER_CANCEL or ERR_AUTH_DENIED. */
    public static void setAuthErrCode(int errCode) {
        sAuthErrCode = errCode;
    }

    /** For tests: whether the user pays. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    @Override
    public boolean registerApp(String appId) {
        mAppId = appId;
        return sInstalled;
    }

    @Override
    public boolean isWXAppInstalled() {
        return sInstalled;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!sInstalled) {
            return false;
        }
        String entry = ".wxapi.WXEntryActivity";
        Intent intent = new Intent();
        intent.putExtra(EXTRA_TYPE, req.getType());
        if (req instanceof SendAuth.Req) {
            Log.i(TAG, String.format("sign-in: appId %s, scope %s", mAppId, ((SendAuth.Req) req).scope));
            intent.putExtra(EXTRA_ERR_CODE, sAuthErrCode);
            intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString());
            intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
        } else if (req instanceof PayReq) {
            PayReq pay = (PayReq) req;
            Log.i(TAG, String.format("pay: appId %s, partnerId %s, prepayId %s, package %s, nonceStr %s, timeStamp %s, sign %s",
                    pay.appId, pay.partnerId, pay.prepayId, pay.packageValue, pay.nonceStr, pay.timeStamp, pay.sign));
            entry = ".wxapi.WXPayEntryActivity";
            intent.putExtra(EXTRA_ERR_CODE, sPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
        } else if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            WXMediaMessage.IMediaObject media = share.message.mediaObject;
            Log.i(TAG, String.format("share: type %s, %s, title %s, description %s, thumb %d bytes, scene %d",
                    media instanceof WXImageObject ? "image" : "webpage",
                    media instanceof WXImageObject ? ((WXImageObject) media).imagePath : ((WXWebpageObject) media).webpageUrl,
                    share.message.title, share.message.description,
                    share.message.thumbData == null ? 0 : share.message.thumbData.length, share.scene));
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        } else {
            return false;
        }
        intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + entry);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        BaseResp resp;
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case SendAuth.TYPE:
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
                break;
            case SendMessageToWX.TYPE:
                resp = new SendMessageToWX.Resp();
                break;
            case PayReq.TYPE:
                resp = new PayResp();
                break;
            default:
                return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        handler.onResp(resp);
        return true;
    }
}
