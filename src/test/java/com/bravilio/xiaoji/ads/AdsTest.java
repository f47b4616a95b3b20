/*
 * Drives the banner, interstitial and reward video ads of the app that AppTestCase starts. The ad
 * SDK answers loads and shows later on the main looper, so each test runs that looper, directly or
 * through awaitManager, before it checks anything. Results are read from the children of
 * BannerAd.adParent, from each ad class's log tag and from the Manager log lines. An empty unit id
 * makes a load fail.
 */
package com.bravilio.xiaoji.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RelativeLayout;

import com.bravilio.xiaoji.AppTestCase;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class AdsTest extends AppTestCase {

    /** Ads cached by an earlier test in this process are dropped, as in a new app process. */
    @Before
    public void dropCachedAds() {
        // Reflection is used because these are static fields of the ad classes. Without this, a
        // test could find another test's cached ad and skip its own load.
        ReflectionHelpers.setStaticField(InterstitialAd.class, "mFullScreenVideoAd", null);
        ReflectionHelpers.setStaticField(RewardVideoAd.class, "mRewardVideoAd", null);
    }

    private static void runMainLooper() {
        // Runs every queued main-looper task, delayed ones too, so the SDK's posted answers and
        // the view attachment happen before the asserts.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /**
     * Counts only lines equal to text, unlike logged, which also matches lines that merely contain
     * it.
     */
    private static int logCount(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(text)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void bannerDocksAsAskedAndHides() {
        BannerAd.init("unit");
        String[] layouts = {"Top", "Center", "Bottom", "Side"};
        // The fourth name, Side, is expected to dock at the bottom, under the same rule as Bottom.
        int[] rules = {RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_VERTICAL,
                RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_BOTTOM};
        for (int i = 0; i < layouts.length; i++) {
            BannerAd.BannerAdShow(layouts[i]);
            runMainLooper();
            // One child after every show means a new show replaces the banner instead of adding
            // another.
            assertEquals(1, BannerAd.adParent.getChildCount());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) BannerAd.adParent.getChildAt(0).getLayoutParams();
            // getRules is indexed by the rule verb and holds RelativeLayout.TRUE for a rule set
            // without an anchor view. The layout name is the failure message, so a failure says
            // which name broke.
            assertEquals(layouts[i], RelativeLayout.TRUE, params.getRules()[rules[i]]);
        }
        assertTrue(logged("JJJ_BannerAd", "onAdShow"));

        BannerAd.BannerAdHide();
        runMainLooper();
        assertEquals(0, BannerAd.adParent.getChildCount());
    }

    @Test
    public void bannerLoadErrorLeavesNoAd() {
        BannerAd.init("");
        BannerAd.BannerAdShow("Top");
        runMainLooper();
        assertEquals(0, BannerAd.adParent.getChildCount());
        // With an empty unit id the load fails, so nothing is added and only the error is logged.
        assertTrue(logged("JJJ_BannerAd", "load banner ad error"));
    }

    @Test
    public void interstitialShowsAndReportsAdInfo() throws Exception {
        InterstitialAd.init("unit");
        runMainLooper();
        InterstitialAd.onCreate();
        // adInfo is itself a JSON string: mSlotId echoes the unit id, and mRequestId must be
        // non-empty.
        JSONObject result = new JSONObject(awaitManager("OnInterstitialAdShowFinished"));
        assertTrue(result.getBoolean("status"));
        JSONObject adInfo = new JSONObject(result.getString("adInfo"));
        assertEquals("unit", adInfo.getString("mSlotId"));
        assertFalse(adInfo.getString("mRequestId").isEmpty());

        // after a success the next ad is preloaded, so the next show needs no load
        InterstitialAd.onCreate();
        // 无需加载 means no load is needed; it marks a show that can use the preloaded ad.
        assertTrue(logged("JJJ_InterstitialAd", "无需加载"));
        assertTrue(new JSONObject(awaitManager("OnInterstitialAdShowFinished")).getBoolean("status"));
    }

    @Test
    public void interstitialClickDuringTheShowReportsOnlyTheClose() throws Exception {
        InterstitialAd.init("unit");
        runMainLooper();
        InterstitialAd.onCreate();
        // Reads the listener that InterstitialAd set on its cached ad, and clicks the video bar
        // before the posted show runs.
        TTFullScreenVideoAd ad = ReflectionHelpers.getStaticField(InterstitialAd.class, "mFullScreenVideoAd");
        TTFullScreenVideoAd.FullScreenVideoAdInteractionListener listener = ReflectionHelpers.getField(ad, "mListener");
        listener.onAdVideoBarClick();
        assertTrue(new JSONObject(awaitManager("OnInterstitialAdShowFinished")).getBoolean("status"));
        runMainLooper();
        int reports = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JJJ_Manager")) {
            if (item.msg.startsWith("OnInterstitialAdShowFinished")) {
                reports++;
            }
        }
        // The click must not add a report of its own; only the close gives one.
        assertEquals(1, reports);
    }

    @Test
    public void interstitialLoadErrorReportsFailure() throws Exception {
        InterstitialAd.init("");
        InterstitialAd.onCreate();
        assertEquals("{\"status\":false}", awaitManager("OnInterstitialAdShowFinished"));
    }

    @Test
    public void interstitialPreloadStopsPastTwoLoads() throws Exception {
        InterstitialAd.init("unit");
        runMainLooper();
        InterstitialAd.onCreate();
        awaitManager("OnInterstitialAdShowFinished");
        // the show resets the count and its success preloads once; one more preload may follow
        int before = logCount("JJJ_InterstitialAd", "预加载");
        InterstitialAd.init("unit");
        InterstitialAd.init("unit");
        runMainLooper();
        // 预加载 means preload. The two inits together add only one such line, so the second init is
        // refused once the loads since the show reach the limit.
        assertEquals(before + 1, logCount("JJJ_InterstitialAd", "预加载"));
    }

    @Test
    public void rewardVideoShowsRewardsAndPreloadsTheNext() throws Exception {
        RewardVideoAd.init("unit", "user", "data");
        RewardVideoAd.onCreate();
        JSONObject result = new JSONObject(awaitManager("OnRewardVideoAdShowFinished"));
        assertTrue(result.getBoolean("status"));
        JSONObject adInfo = new JSONObject(result.getString("adInfo"));
        assertEquals("unit", adInfo.getString("mSlotId"));
        assertEquals("", adInfo.getString("transId"));

        RewardVideoAd.onCreate();
        // The first show's success preloaded the next ad, so this show logs that no load is
        // needed.
        assertTrue(logged("JJJ_RewardVideoAd", "无需加载"));
        assertTrue(new JSONObject(awaitManager("OnRewardVideoAdShowFinished")).getBoolean("status"));
    }

    @Test
    public void rewardVideoLoadErrorReportsFailure() throws Exception {
        RewardVideoAd.init("", "user", "data");
        RewardVideoAd.onCreate();
        assertEquals("{\"status\":false}", awaitManager("OnRewardVideoAdShowFinished"));
    }
}
