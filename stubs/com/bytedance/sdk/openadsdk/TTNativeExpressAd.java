// Stand-in for the ad SDK's express (banner) ad (an ad service, not rebuilt here): its view is one
// solid colour of the size the slot asked for, and it counts as shown once that view is attached
// to a window.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

public class TTNativeExpressAd {
    private static final int AD_COLOR = 0xFFFF9800;
    private static final int INTERACTION_TYPE_BROWSER = 2;

    private final MediationNativeManager mMediationManager;
    private final FrameLayout mExpressAdView;
    private ExpressAdInteractionListener mListener;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context, AdSlot adSlot, MediationNativeManager manager) {
        mMediationManager = manager;
        View ad = new View(context);
        ad.setBackgroundColor(AD_COLOR);
        mExpressAdView = new FrameLayout(context);
        mExpressAdView.addView(ad, new FrameLayout.LayoutParams(adSlot.getImgAcceptedWidth(), adSlot.getImgAcceptedHeight()));
        // This stub never calls onRenderSuccess or onRenderFail and needs no render call. The SDK
        // renders the express ad and reports the outcome through those callbacks.
        mExpressAdView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                mMediationManager.onShow();
                if (mListener != null) {
                    mListener.onAdShow(view, INTERACTION_TYPE_BROWSER);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    public MediationNativeManager getMediationManager() {
        return mMediationManager;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        mListener = listener;
    }

    public View getExpressAdView() {
        return mExpressAdView;
    }

    public void destroy() {
        mMediationManager.destroy();
    }
}
