/*
 * Builds the app's one screen: a full-window RelativeLayout, kept in BannerAd.adParent, becomes
 * the content view that banner ads go into. The activity is then handed to Manager, and a new
 * WXSDK is created and started.
 */
package com.bravilio.xiaoji;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravilio.xiaoji.ads.BannerAd;
import com.common.manager.Manager;
import com.common.sdk.WXSDK;

public class MainActivity extends Activity {
    /**
     * Zero until the first onCreate.
     */
    public static int widthPixels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        widthPixels = getResources().getDisplayMetrics().widthPixels;

        BannerAd.adParent = new RelativeLayout(this);
        setContentView(BannerAd.adParent, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Manager.setActivity(this);
        Manager.getInstance().mWXSDK = new WXSDK();
        Manager.getInstance().mWXSDK.onCreate();
    }
}
