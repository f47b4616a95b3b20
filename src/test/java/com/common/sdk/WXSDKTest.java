/*
 * Runs WXSDK's sign-in, automatic sign-in, pay and share through to their answers. A WXApiServer
 * on a local port answers the WeChat web API, because the wx.api.url property sends each
 * NetworkUtil.sendWxAPI call there. WXAppStandIn's static settings choose whether WeChat counts as
 * installed, which auth error code it answers with and whether a payment goes through. Each
 * request ends with WeChat starting an entry activity, which the test launches, and the result
 * comes back as a Manager log line.
 */
package com.common.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravilio.xiaoji.AppTestCase;
import com.bravilio.xiaoji.wxapi.WXEntryActivity;
import com.bravilio.xiaoji.wxapi.WXPayEntryActivity;
import com.common.manager.Manager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAppStandIn;
import com.tencent.mm.server.WXApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class WXSDKTest extends AppTestCase {
    private WXApiServer mServer;

    private WXSDK wxsdk() {
        return Manager.getInstance().mWXSDK;
    }

    /**
     * tokenLifetimeMillis is how long the server's access tokens stay valid.
     */
    private void startServer(long tokenLifetimeMillis) throws Exception {
        JSONObject account = new JSONObject()
                .put("nickname", "小明")
                .put("sex", 1)
                .put("province", "Guangdong")
                .put("city", "Shenzhen")
                .put("country", "CN")
                .put("headimgurl", "http://127.0.0.1/head.png");
        mServer = new WXApiServer(0, account, tokenLifetimeMillis);
        // NetworkUtil swaps this base in for the WeChat API address at the start of each URL it
        // fetches.
        System.setProperty("wx.api.url", "http://127.0.0.1:" + mServer.getPort());
    }

    @After
    public void stopServerAndWeChat() {
        if (mServer != null) {
            mServer.stop();
        }
        // The property and WXAppStandIn's settings are static and outlive the test, so each is set
        // back to its default for the next one.
        System.clearProperty("wx.api.url");
        WXAppStandIn.setInstalled(true);
        WXAppStandIn.setAuthErrCode(BaseResp.ErrCode.ERR_OK);
        WXAppStandIn.setPaid(false);
    }

    /** Launches, as Android does, the activity that WeChat started with its answer. */
    private void answerFromWeChat(Class<? extends Activity> entry) {
        // Takes the next intent the activity started. The class name check proves that WeChat's
        // answer went to the expected entry activity, and setup runs that activity with the
        // answer.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(entry.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(entry, intent).setup();
    }

    private JSONObject signIn() throws Exception {
        // An empty string means no saved login, so onLogin goes to WeChat for a code.
        wxsdk().onLogin("");
        answerFromWeChat(WXEntryActivity.class);
        return new JSONObject(awaitManager("SendWXLoginBack"));
    }

    @Test
    public void signInSendsTheAccountBack() throws Exception {
        startServer(60000);
        JSONObject login = signIn();
        assertEquals("小明", login.getString("nickname"));
        assertEquals("http://127.0.0.1/head.png", login.getString("headimgurl"));
        assertTrue(login.getString("openId").startsWith("o"));
        assertFalse(login.getString("accessToken").isEmpty());
        assertFalse(login.getString("refreshToken").isEmpty());
    }

    @Test
    public void signInWithAUsedCodeSendsEmpty() throws Exception {
        startServer(60000);
        wxsdk().onLogin("");
        // The same answer intent is launched twice, so its code is exchanged a second time, and
        // the server refuses a used code.
        Intent answer = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        awaitManager("SendWXLoginBack");
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        assertEquals("", awaitManager("SendWXLoginBack"));
    }

    @Test
    public void signInCancelledOrNotInstalledShowsItsToast() {
        // No server is started: a cancel or a missing WeChat ends before any web call.
        WXAppStandIn.setAuthErrCode(BaseResp.ErrCode.ERR_USER_CANCEL);
        wxsdk().onLogin("");
        answerFromWeChat(WXEntryActivity.class);
        // The toast says the WeChat sign-in was cancelled.
        assertEquals("取消了微信登录", ShadowToast.getTextOfLatestToast());

        WXAppStandIn.setInstalled(false);
        wxsdk().onLogin("");
        // The toast says WeChat is not installed, and no intent to WeChat is started.
        assertEquals("用户未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void autoSignInWithALiveToken() throws Exception {
        startServer(60000);
        JSONObject login = signIn();
        // Passing the earlier login back makes WXSDK reuse its token, so the same access token
        // returns with no WeChat answer needed.
        wxsdk().onLogin(login.toString());
        JSONObject again = new JSONObject(awaitManager("SendWXLoginBack"));
        assertEquals(login.getString("accessToken"), again.getString("accessToken"));
        assertEquals("小明", again.getString("nickname"));
    }

    @Test
    public void autoSignInRefreshesAnExpiredToken() throws Exception {
        startServer(1000);
        JSONObject login = signIn();
        // Sleeping past the 1000 ms token life expires the saved token. The refresh token then
        // gets a new access token and is itself kept.
        Thread.sleep(1100);
        wxsdk().onLogin(login.toString());
        JSONObject again = new JSONObject(awaitManager("SendWXLoginBack"));
        assertNotEquals(login.getString("accessToken"), again.getString("accessToken"));
        assertEquals(login.getString("refreshToken"), again.getString("refreshToken"));
        assertEquals("小明", again.getString("nickname"));
    }

    @Test
    public void autoSignInRefusedSendsEmpty() throws Exception {
        startServer(60000);
        JSONObject login = signIn();
        // Tokens the server never issued fail both the check and the refresh, so the login result
        // is an empty string.
        login.put("accessToken", "unknown").put("refreshToken", "unknown");
        wxsdk().onLogin(login.toString());
        assertEquals("", awaitManager("SendWXLoginBack"));
    }

    @Test
    public void payIsSignedAndAnswered() throws Exception {
        String order = "{\"prepayId\":\"wx123\",\"nonceStr\":\"abc\",\"timestamp\":\"1700000000\"}";
        wxsdk().Pay(order);
        // upper-case MD5 of the sorted params, then &key= and the API key
        assertTrue(logged("WXAppStandIn", "sign FF598B15C942304482D08FC627F4609F"));
        answerFromWeChat(WXPayEntryActivity.class);
        // Pay results come back as a PayFinished event through SendEvent, not as a login result,
        // and status follows WXAppStandIn's paid setting.
        assertEquals("PayFinished {\"status\":-2,\"payType\":2}", awaitManager("SendEvent"));

        WXAppStandIn.setPaid(true);
        wxsdk().Pay(order);
        answerFromWeChat(WXPayEntryActivity.class);
        assertEquals("PayFinished {\"status\":0,\"payType\":2}", awaitManager("SendEvent"));
    }

    private static File thumbFile(byte[] bytes) throws Exception {
        File thumb = File.createTempFile("thumb", ".png");
        // Removed when the JVM exits. WXSDK reads the thumbnail from the file path given in the
        // share JSON.
        thumb.deleteOnExit();
        Files.write(thumb.toPath(), bytes);
        return thumb;
    }

    @Test
    public void shareUrlReachesWeChat() throws Exception {
        File thumb = thumbFile(new byte[]{1, 2, 3});
        wxsdk().ShareUrl(new JSONObject().put("scene", 1).put("url", "http://127.0.0.1/game")
                .put("title", "标题").put("description", "desc").put("thumb", thumb.getPath()).toString());
        // thumb 3 bytes shows that the file's bytes reach WeChat unchanged as the thumbnail.
        assertTrue(logged("WXAppStandIn",
                "share: type webpage, http://127.0.0.1/game, title 标题, description desc, thumb 3 bytes, scene 1"));
        answerFromWeChat(WXEntryActivity.class);
    }

    @Test
    public void shareImageReachesWeChatWithAPngThumb() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // With true, bmpToByteArray gives PNG data, checked by the first four bytes of the PNG
        // signature, and recycles the bitmap.
        byte[] png = WXSDK.bmpToByteArray(bitmap, true);
        assertEquals((byte) 0x89, png[0]);
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        assertTrue(bitmap.isRecycled());

        File thumb = thumbFile(png);
        wxsdk().ShareImage(new JSONObject().put("scene", 0).put("path", "/sdcard/shot.png")
                .put("thumb", thumb.getPath()).toString());
        assertTrue(logged("WXAppStandIn", "share: type image, /sdcard/shot.png, title null, description null, thumb "
                + png.length + " bytes, scene 0"));
        answerFromWeChat(WXEntryActivity.class);
    }
}
