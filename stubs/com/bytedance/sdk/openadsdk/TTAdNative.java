// Stand-in for the ad SDK's ad loader (an ad service, not rebuilt here). Each load answers later
// on the main looper, as the SDK does: a slot without a code id gets onError, any other slot a
// new ad with a request id of its own.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationFullScreenManager;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationRewardManager;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class TTAdNative {
    private static final int ERROR_NO_CODE_ID = 40006;
    private static final String ERROR_NO_CODE_ID_MESSAGE = "code id is empty";

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    TTAdNative(Context context) {
        mContext = context;
    }

    private static boolean hasCodeId(AdSlot adSlot) {
        return adSlot.getCodeId() != null && adSlot.getCodeId().length() > 0;
    }

    public void loadBannerExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!hasCodeId(adSlot)) {
                    listener.onError(ERROR_NO_CODE_ID, ERROR_NO_CODE_ID_MESSAGE);
                    return;
                }
                MediationNativeManager manager = new MediationNativeManager(adSlot.getCodeId(), UUID.randomUUID().toString());
                listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(mContext, adSlot, manager)));
            }
        });
    }

    public void loadFullScreenVideoAd(final AdSlot adSlot, final FullScreenVideoAdListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!hasCodeId(adSlot)) {
                    listener.onError(ERROR_NO_CODE_ID, ERROR_NO_CODE_ID_MESSAGE);
                    return;
                }
                TTFullScreenVideoAd ad = new TTFullScreenVideoAd(
                        new MediationFullScreenManager(adSlot.getCodeId(), UUID.randomUUID().toString()));
                listener.onFullScreenVideoAdLoad(ad);
                // Both cached callbacks come in the same task as the load here. In the SDK, the
                // cached callback follows later, once the video has been downloaded.
                listener.onFullScreenVideoCached();
                listener.onFullScreenVideoCached(ad);
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!hasCodeId(adSlot)) {
                    listener.onError(ERROR_NO_CODE_ID, ERROR_NO_CODE_ID_MESSAGE);
                    return;
                }
                TTRewardVideoAd ad = new TTRewardVideoAd(
                        new MediationRewardManager(adSlot.getCodeId(), UUID.randomUUID().toString()));
                listener.onRewardVideoAdLoad(ad);
                // As with the full-screen video, cached comes with the load here, but after the
                // download in the SDK.
                listener.onRewardVideoCached();
                listener.onRewardVideoCached(ad);
            }
        });
    }
}
