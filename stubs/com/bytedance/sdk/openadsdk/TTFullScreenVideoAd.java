// Stand-in for the ad SDK's full-screen video ad (an ad service, not rebuilt here): showing it
// plays it through on the main looper, shown, completed, closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationFullScreenManager;

public class TTFullScreenVideoAd {
    private final MediationFullScreenManager mMediationManager;
    private FullScreenVideoAdInteractionListener mListener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    TTFullScreenVideoAd(MediationFullScreenManager manager) {
        mMediationManager = manager;
    }

    public MediationFullScreenManager getMediationManager() {
        return mMediationManager;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        mListener = listener;
    }

    /**
     * The activity goes unused, and shown, completed and closed come in one task. In the SDK these
     * follow the user's viewing, and clicks and skips can occur.
     */
    public void showFullScreenVideoAd(Activity activity) {
        mMediationManager.onShow();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdShow();
                    mListener.onVideoComplete();
                    mListener.onAdClose();
                }
            }
        });
    }
}
