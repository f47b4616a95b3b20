/*
 * Loads full-screen video ads through the ad SDK and reports each show attempt to Manager, keeping
 * all state in static fields. init stores the unit id and starts a counted load, and onCreate
 * resets the counter and the data and asks for load-and-show. preload either shows a ready ad at
 * once or requests a new one, and the cached callback shows it when showing was asked for. Failed
 * loads, unusable ads and closed ads each lead to jumpToMainActivity, which after 500 ms sends a
 * JSON result to Manager; hideAd then destroys the ad and, when ad data exists, starts another
 * counted load.
 */
package com.bravilio.xiaoji.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationFullScreenManager;
import com.common.manager.Manager;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAd {
    private static TTAdNative mAdNativeLoader;
    private static Activity mActivity;
    private static String mAdUnitId;
    private static final String TAG = "JJJ_InterstitialAd";

    /**
     * Set by the load and cached callbacks or by preload finding a ready ad; cleared on failure
     * and once showing starts.
     */
    private static boolean mLoadSuccess;

    /**
     * Tells the cached callback whether to show the ad immediately or only keep it.
     */
    private static boolean mIsLoadedAndShow;

    private static TTFullScreenVideoAd mFullScreenVideoAd;

    private static final int mLoadMaxCnt = 2;
    /**
     * JSON text of the last closed ad's eCPM details; only onCreate resets it to null.
     */
    private static String mData = null;
    /**
     * Counts RealPreload calls. The count rises before the check, so with a maximum of 2 the calls
     * from init (1) and the first successful hide (2) load, and the third returns without loading
     * until onCreate resets it.
     */
    private static int mLoadCnt = 0;

    public static void onCreate() {
        mData = null;
        mActivity = Manager.getActivity();
        mLoadSuccess = false;
        mLoadCnt = 0;
        preload(true);
    }

    private static void RealPreload() {
        mLoadCnt++;

        if (mLoadCnt > mLoadMaxCnt) return;

        mActivity = Manager.getActivity();
        // Passing false keeps the new ad cached for later instead of showing it on arrival.
        mLoadSuccess = false;
        preload(false);
    }

    /**
     * With isLoadedAndShow true and the previous ad still ready, that ad is shown directly and no
     * request is made.
     */
    public static void preload(boolean isLoadedAndShow) {
        mIsLoadedAndShow = isLoadedAndShow;
        if (isLoadedAndShow) {
            if (mFullScreenVideoAd != null &&
                    mFullScreenVideoAd.getMediationManager() != null &&
                    mFullScreenVideoAd.getMediationManager().isReady()) {
                Log.i(TAG, "激励广告准备好了，可以直接播放，无需加载");
                mLoadSuccess = true;
                showInterFullAd();
                return;
            }
        }

        // The reference to the previous ad is dropped before the request, so showInterFullAd fails
        // its null check until a callback stores the new ad.
        mFullScreenVideoAd = null;
        mAdNativeLoader = TTAdSdk.getAdManager().createAdNative(mActivity);

        AdSlot adslot = new AdSlot.Builder()
                .setCodeId(mAdUnitId)
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .build())
                .build();
        TTAdNative.FullScreenVideoAdListener adListener = new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int error, String message) {
                mLoadSuccess = false;
                Log.e(TAG, "load interaction ad error : " + error + ", " + message);
                // A failed load still reports to Manager, so the caller always receives a result.
                jumpToMainActivity();
            }

            // Storing the ad here does not show it; showing waits for the cached callback.
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                mLoadSuccess = true;
                mFullScreenVideoAd = ad;
                Log.e(TAG, "load interaction ad success ! ");
            }

            @Override
            public void onFullScreenVideoCached() {}

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                mLoadSuccess = true;
                mFullScreenVideoAd = ad;
                Log.d(TAG, "onFullVideoCached....缓存成功！");
                if (mIsLoadedAndShow) {
                    showInterFullAd();
                }
            }
        };
        mAdNativeLoader.loadFullScreenVideoAd(adslot, adListener);


        Log.i(TAG, "预加载");

    }

    public static void init(String adUnitId) {
        mAdUnitId = adUnitId;
        RealPreload();
    }

    /**
     * When the ad is missing or its mediation manager is absent or not ready, it reports through
     * jumpToMainActivity instead of showing.
     */
    private static void showInterFullAd() {
        if (!mLoadSuccess || mFullScreenVideoAd == null) {
            Log.e(TAG, "请先加载广告");
            jumpToMainActivity();
            return;
        }
        if (mFullScreenVideoAd.getMediationManager() == null ||
                !mFullScreenVideoAd.getMediationManager().isReady()) {
            //广告无效时也跳转主页面
            jumpToMainActivity();
            mLoadSuccess = false;
            return;
        }


        mFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

            @Override
            public void onAdShow() {
                Log.d(TAG, "onAdShow");
            }

            @Override
            public void onAdVideoBarClick() {
                Log.d(TAG, "onAdVideoBarClick");
            }

            @Override
            public void onAdClose() {
                Log.d(TAG, "onInterstitialFullClosed");

                //全屏插屏广告关闭
                if (mFullScreenVideoAd != null) {
                    try {
                        MediationFullScreenManager manager = mFullScreenVideoAd.getMediationManager();
                        JSONObject data = new JSONObject();
                        if (manager != null) {
                            // The eCPM details of the shown ad are copied under fixed keys,
                            // including publisher_revenue for the eCPM value.
                            MediationAdEcpmInfo bestEcpm = manager.getShowEcpm();
                            if (bestEcpm != null) {
                                data.put("mSdkNum", bestEcpm.getSdkName());
                                data.put("mSlotId", bestEcpm.getSlotId());
                                data.put("publisher_revenue", bestEcpm.getEcpm());
                                data.put("mReqBiddingType", bestEcpm.getReqBiddingType());
                                data.put("mRequestId", bestEcpm.getRequestId());
                            }

                        }
                        // If the manager or the eCPM info is null, mData becomes an empty JSON
                        // object, which still counts as success in jumpToMainActivity.
                        mData = data.toString();
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                }

                jumpToMainActivity();
            }

            @Override
            public void onVideoComplete() {
                Log.d(TAG, "onVideoComplete");
            }

            @Override
            public void onSkippedVideo() {
                Log.d(TAG, "onSkippedVideo");
            }

        });

        mFullScreenVideoAd.showFullScreenVideoAd(mActivity);
        // Cleared as soon as showing starts, so the same ad is refused until a callback or preload
        // sets the flag again.
        mLoadSuccess = false;
    }



    /**
     * The Handler binds to the calling thread's looper, so this must run on a thread that has one.
     * The report is built on the UI thread: mData null gives {"status":false}, otherwise
     * {"status":true,"adInfo":"<mData>"}.
     */
    public static void jumpToMainActivity() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Manager.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isSuccess = false;
                        try {
                            JSONObject data = new JSONObject();

                            data.put("status", mData != null);
                            if (mData != null) {
                                data.put("adInfo", mData);
                                isSuccess = true;
                            }

                            Manager.getInstance().OnInterstitialAdShowFinished(data.toString());
                        } catch (JSONException e) {
                            Log.e(TAG, e.getMessage());
                        }
                        // Runs even after a JSONException, using whatever isSuccess was set before
                        // the failure.
                        hideAd(isSuccess);
                    }
                });

            }
        }, 500);

    }


    /**
     * The null check on mActivity makes repeated calls act once, until RealPreload or onCreate
     * restores mActivity.
     */
    private static void hideAd(boolean isSuccess) {
        if (mActivity != null) {
            mActivity = null;
            Log.i(TAG, "hideAd");
            if (mFullScreenVideoAd != null && mFullScreenVideoAd.getMediationManager() != null) {
                mFullScreenVideoAd.getMediationManager().destroy();
            }
            mFullScreenVideoAd = null;

            if (isSuccess) {
                // A new counted load starts only after a report that carried ad data.
                RealPreload();
            }
        }
    }
}
