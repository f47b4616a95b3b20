/*
 * Loads one banner express ad and places it in the shared adParent layout, keeping all state in
 * static fields. init stores the unit id and the activity. BannerAdShow records the wanted
 * position, then on the UI thread clears adParent and requests a banner; the load callback keeps
 * the first ad returned and shows it if showing is still wanted. BannerAdHide clears that wish
 * and, on the UI thread, empties adParent and destroys the held ad. adParent must be set before
 * show or hide, because both call removeAllViews on it.
 */
package com.bravilio.xiaoji.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.common.manager.Manager;
import com.bravilio.xiaoji.MainActivity;

import java.util.List;

public class BannerAd {
    private static Activity mActivity;
    private static String mAdUnitId;

    /**
     * This class never assigns adParent, so callers must set it first; while it is null,
     * clearStatus, the error callback and BannerAdHide throw.
     */
    public static RelativeLayout adParent;
    private static String TAG = "JJJ_BannerAd";
    /**
     * True from a successful load until the ad reports onAdShow, so one loaded ad is displayed at
     * most once.
     */
    private static boolean mIsLoaded;
    private static boolean mIsLoadedAndShow;
    /**
     * Cleared synchronously by BannerAdHide, so a load that finishes after a hide request does not
     * display anything.
     */
    private static boolean needShow = false;
    private static String layoutType = "Bottom";//默认是底部广告

    private static TTAdNative mAdNativeLoader;
    private static TTNativeExpressAd mNativeExpressAd;


    public  static void init(String adUnitId) {
        mAdUnitId = adUnitId;
        mActivity = Manager.getActivity();
    }

    /**
     * Runs before each new request, so the previous banner disappears while the next one loads.
     */
    private static void clearStatus() {
        mIsLoaded = false;
        adParent.removeAllViews();
    }

    /**
     * position selects the dock: "Top" aligns to the parent top, "Center" centres vertically, and
     * anything else aligns to the bottom.
     */
    public static void BannerAdShow(String position) {
        needShow = true;
        layoutType = position;
        mIsLoadedAndShow = true;
        Manager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call builds a fresh loader from the activity captured in init, not from the
                // current Manager activity.
                mAdNativeLoader = TTAdSdk.getAdManager().createAdNative(mActivity);
                // The requested image is the full screen width from MainActivity.widthPixels by
                // 230 pixels high.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(mAdUnitId)
                        .setImageAcceptedSize(MainActivity.widthPixels,230)
                        .build();
                TTAdNative.NativeExpressAdListener adListener = new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int error, String message) {
                        Log.i(TAG, "广告加载失败");
                        mIsLoaded = false;
                        Log.e(TAG, "load banner ad error : " + error + ", " + message);
                        adParent.removeAllViews();
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {// 广告请求成功
                        Log.i(TAG, "广告加载成功");
                        mIsLoaded = true;
                        // The previous ad is destroyed before it is replaced, so only one ad is
                        // ever held.
                        if (mNativeExpressAd != null) {
                            mNativeExpressAd.destroy();
                        }
                        mNativeExpressAd = null; // reset
                        // A null or empty list still leaves mIsLoaded true but mNativeExpressAd
                        // null, and showBannerAd then stops at its first check.
                        if (null != ads && ads.size() > 0) {
                            mNativeExpressAd = ads.get(0);
                        }
                        // needShow is false if BannerAdHide ran after the request, so a late
                        // result is kept but not displayed.
                        if (mIsLoadedAndShow && needShow) {
                            showBannerAd();
                        }

                    }
                };
                // Clearing before the request means a failed load leaves the container empty
                // rather than showing a stale banner.
                clearStatus();
                mAdNativeLoader.loadBannerExpressAd(adSlot, adListener);
            }
        });
    }

    /**
     * Checks the ad in three stages (loaded, has a mediation manager, manager ready), then
     * attaches listeners, positions the view and adds it to adParent.
     */
    private static void showBannerAd() {
        Log.i(TAG, "显示广告");
        if (!mIsLoaded || mNativeExpressAd == null) {
            Log.i(TAG, "请先加载广告");
            return;
        }
        adParent.removeAllViews();
        // Without a mediation manager the ad is not shown
        if (mNativeExpressAd.getMediationManager() == null) {
            return;
        }
        if (!mNativeExpressAd.getMediationManager().isReady()) {
            Log.i(TAG, "广告已经无效，建议重新请求");
            return;
        }

        mNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.d(TAG, "onAdClicked");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.d(TAG, "onAdShow");
                // Resetting here makes a repeat showBannerAd call refuse the same ad until another
                // load succeeds.
                mIsLoaded = false;
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
            }
        });
        View expressAdView = mNativeExpressAd.getExpressAdView();
        if (expressAdView != null) {
            if (expressAdView.getVisibility() != View.VISIBLE) {
                expressAdView.setVisibility(View.VISIBLE);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // A null position throws here. "Top" and "Center" are matched exactly; any other
            // value, including "Bottom", docks to the bottom.
            if (layoutType.equals("Top")) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else if (layoutType.equals("Center")) {
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            // Horizontal centring is added for every position.
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            expressAdView.setBackgroundColor(Color.BLACK);
            adParent.removeAllViews();
            adParent.addView(expressAdView, layoutParams);
        } else {
            Log.i(TAG, "请重新加载广告");
        }


    }

    /**
     * needShow is changed at once on the calling thread, while the removal and destroy run later
     * on the UI thread.
     */
    public static void BannerAdHide() {
        needShow = false;
        Manager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adParent.removeAllViews();
                if (mNativeExpressAd != null) {
                    mNativeExpressAd.destroy();
                    mNativeExpressAd = null;
                }
            }
        });
    }

}
