/*
 * Loads and shows one rewarded video through the ByteDance ad SDK with mediation, and reports the
 * outcome to Manager. init stores the ad unit id. onCreate resets state and calls preload(true),
 * which either shows an ad that is already ready or requests a new one and shows it once it is
 * cached. Every end path (load error, close, video error, not ready) goes through
 * jumpToMainActivity. That method posts a JSON result to Manager and calls hideAd, which destroys
 * the ad and, when a reward was recorded, quietly preloads the next one. All state is static and
 * shared by these calls.
 */
package com.bravilio.xiaoji.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationRewardManager;
import com.common.manager.Manager;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardVideoAd {

    /**
     * Current ad. It is set by the load and cache callbacks, and cleared in preload's load branch
     * and in hideAd.
     */
    private static TTRewardVideoAd mRewardVideoAd = null;
    private static TTAdNative mAdNativeLoader;
    private static Activity mActivity;
    private static String mAdUnitId;
    private static final String TAG = "JJJ_RewardVideoAd";
    /**
     * mLoadSuccess marks that an ad has loaded and has not yet had a show attempt.
     * mIsLoadedAndShow tells the cache callback whether to show the ad as soon as it is cached.
     */
    private static boolean mLoadSuccess, mIsLoadedAndShow;
    /**
     * JSON string of reward and eCPM info, written by onRewardArrived and cleared only in
     * onCreate. Whether it is null decides the status reported by jumpToMainActivity.
     */
    private static String mData = null;

    /**
     * Background reloads since the last onCreate. RealPreload stops once this passes mLoadMaxCnt.
     */
    private static int mLoadCnt = 0;
    private static final int mLoadMaxCnt = 2;

    /**
     * Starts a load-and-show cycle. The activity must be fetched here because createAdNative and
     * showRewardVideoAd use it.
     */
    public static void onCreate() {

        mData = null;
        mActivity = Manager.getActivity();
        mLoadSuccess = false;
        mLoadCnt = 0;
        preload(true);
    }

    private static void RealPreload() {

        // The count is raised before the check. Starting from 0, calls raise it to 1 and 2 and
        // both load; the third call raises it to 3 and returns without loading.
        mLoadCnt ++;  
        if (mLoadCnt > mLoadMaxCnt) {
            return ;
        }

        // hideAd nulls mActivity before calling this, so it is fetched again for createAdNative.
        // This also re-arms hideAd's non-null guard.
        mActivity = Manager.getActivity();
        mLoadSuccess = false;
        preload(false);
    }

    public static void preload(boolean isLoadedAndShow) {
        mIsLoadedAndShow = isLoadedAndShow;
        // Only the show path reuses a held ad, and only when the mediation manager reports it
        // ready. Otherwise the load branch runs.
        if (isLoadedAndShow && mRewardVideoAd != null 
            && mRewardVideoAd.getMediationManager() != null
            && mRewardVideoAd.getMediationManager().isReady()) {
            Log.i(TAG, "激励广告准备好了，可以直接播放，无需加载");

            mLoadSuccess = true;
            showRewardAd();
        }
        else {
            // Drops the held reference so the listener callbacks set the next ad.
            mRewardVideoAd = null;
            mAdNativeLoader = TTAdSdk.getAdManager().createAdNative(mActivity);
            
            AdSlot adslot = new AdSlot.Builder()
                    .setCodeId(mAdUnitId)
                    .setOrientation(1) //竖屏
                    .setMediationAdSlot(new MediationAdSlot.Builder().build())
                    .build();
            
            TTAdNative.RewardVideoAdListener adListener = new TTAdNative.RewardVideoAdListener() {

                @Override
                public void onError(int code, String message) {
                    mLoadSuccess = false;
                    Log.e(TAG, "load RewardVideo ad error : " + code + ", " + message);
                    // A failed load ends the cycle the same way a finished ad does, whether or not
                    // it was meant to be shown.
                    jumpToMainActivity();
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    // Showing waits for onRewardVideoCached, so this only records the ad.
                    mRewardVideoAd = ad;
                    mLoadSuccess = true;
                    Log.e(TAG, "load RewardVideo ad success !");
                }

                @Override
                public void onRewardVideoCached() {
                }

                @Override
                public void onRewardVideoCached(TTRewardVideoAd ad) {
                    mRewardVideoAd = ad;
                    mLoadSuccess = true;
                    Log.d(TAG, "onRewardVideoCached....缓存成功");
                    // 需要加载后立即播放时，缓存完成即展示
                    if (mIsLoadedAndShow) {
                        // The flag is cleared before showing so a second cache callback for the
                        // same request does not show the ad again.
                        mIsLoadedAndShow = false;
                        showRewardAd();
                    }
                }
            };
            mAdNativeLoader.loadRewardVideoAd(adslot, adListener);

            Log.i(TAG, "预加载");
        }
    }

    /**
     * Only placementId is kept. It must be set before preload, because the AdSlot's code id is
     * read from it.
     */
    public static void init(String placementId, String userId, String userData) {
        mAdUnitId = placementId;
    }

    private static void showRewardAd() {

        // Both flags are required. mLoadSuccess is set only by the load or cache callbacks, or by
        // preload's ready path.
        if (mLoadSuccess && mRewardVideoAd != null) {
            if (mRewardVideoAd.getMediationManager() != null 
                && mRewardVideoAd.getMediationManager().isReady()) {
                //设置激励视频互动监听回调
                mRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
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
                        Log.d(TAG, "onAdClose");
                        //视频关闭后回传结果并释放广告
                        jumpToMainActivity();
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "onVideoComplete");
                    }

                    @Override
                    public void onVideoError() {
                        Log.d(TAG, "onVideoError");
                        //播放错误则回传结果并释放广告
                        jumpToMainActivity();
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                    }

                    //奖励发放回调，记录展示广告的信息
                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        Log.d(TAG, "onRewardArrived");

                        // Reward info is recorded only for a valid reward. The eCPM fields are
                        // added only when the mediation manager and its show info exist.
                        if(isRewardValid) {
                            String transId = "";
                            try { 
                                JSONObject adInfo = new JSONObject();
                                MediationRewardManager mediationManager = mRewardVideoAd.getMediationManager();
                                if(null != mediationManager) {
                                    //获取当前展示广告的ecpm信息
                                    MediationAdEcpmInfo info = mediationManager.getShowEcpm();
                                    if (null != info) {
                                        adInfo.put("mSdkNum", info.getSdkName());
                                        adInfo.put("mSlotId", info.getSlotId());
                                        adInfo.put("publisher_revenue", info.getEcpm());
                                        adInfo.put("mReqBiddingType", info.getReqBiddingType());
                                        adInfo.put("mRequestId", info.getRequestId());
                                    }
                                }
                                adInfo.put("transId", transId);
                                mData = adInfo.toString();
                            } catch (Exception e) {
                                Log.d(TAG, e.toString());
                            }
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d(TAG, "onSkippedVideo");
                        
                    }
                });

                //显示广告
                mRewardVideoAd.showRewardVideoAd(mActivity);
            }
            else {
                jumpToMainActivity();
            }

            // Reset after any attempt with a loaded ad, so the same load is never shown twice.
            mLoadSuccess = false;
        }
        else {
            Log.e(TAG, "请先加载广告");
            jumpToMainActivity();
        }
    }

    public static void jumpToMainActivity() {
        // new Handler() binds to the calling thread's Looper. The 200 ms delay then moves the
        // report onto the UI thread of Manager's current activity.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Manager.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        boolean status = false;
                        try {
                            JSONObject jsonObject = new JSONObject();
                            // adInfo is stored as a nested JSON string, not an object. For
                            // example, after a reward this gives {"status":true,"adInfo":"{...}"},
                            // otherwise {"status":false}.
                            jsonObject.put("status", mData != null);
                            if (mData != null) {
                                status = true;
                                jsonObject.put("adInfo", mData);
                            }

                            Manager.getInstance().OnRewardVideoAdShowFinished(jsonObject.toString());
                            
                        } catch (JSONException e) {
                            Log.e(TAG, e.getMessage());
                        }
                        // The reported status also decides in hideAd whether a background preload
                        // follows.
                        hideAd(status);
                    }
                });
            }
        }, 200);
    }

    private static void hideAd(boolean status) {
        // mActivity acts as a once-per-cycle guard. A second call before the next preload or
        // onCreate finds it null and does nothing.
        if (mActivity != null) {
            mActivity = null;
            Log.i(TAG, "hideAd");

            if (mRewardVideoAd != null && mRewardVideoAd.getMediationManager() != null ){
                mRewardVideoAd.getMediationManager().destroy();
            }

            mRewardVideoAd = null;

            // Only a recorded reward starts a reload. RealPreload loads without showing, because
            // it passes false.
            if (status) {
                RealPreload();
            }
        }
    }
}
