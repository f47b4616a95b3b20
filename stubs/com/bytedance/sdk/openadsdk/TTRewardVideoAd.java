// Stand-in for the ad SDK's reward video ad (an ad service, not rebuilt here): showing it plays it
// through on the main looper, shown, completed, reward verified and arrived, closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationRewardManager;

public class TTRewardVideoAd {
    private static final int REWARD_AMOUNT = 1;
    private static final String REWARD_NAME = "reward";

    private final MediationRewardManager mMediationManager;
    private RewardAdInteractionListener mListener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    TTRewardVideoAd(MediationRewardManager manager) {
        mMediationManager = manager;
    }

    public MediationRewardManager getMediationManager() {
        return mMediationManager;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    /**
     * The activity goes unused, and the whole play comes in one task with the reward always
     * verified and arrived. In the SDK the reward follows the user's viewing and can be refused.
     */
    public void showRewardVideoAd(Activity activity) {
        mMediationManager.onShow();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdShow();
                    mListener.onVideoComplete();
                    mListener.onRewardVerify(true, REWARD_AMOUNT, REWARD_NAME, 0, "");
                    mListener.onRewardArrived(true, 0, new Bundle());
                    mListener.onAdClose();
                }
            }
        });
    }
}
