/*
 * Checks what MainActivity's start leaves behind: the stored screen width, and BannerAd.adParent
 * as the first child of the content frame. It also checks that the activity is registered with
 * Manager and that a WXSDK exists with its WeChat API object made.
 */
package com.bravilio.xiaoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import com.bravilio.xiaoji.ads.BannerAd;
import com.common.manager.Manager;
import com.common.sdk.WXSDK;

import org.junit.Test;

public class AppStartTest extends AppTestCase {

    @Test
    public void startSetsUpTheApp() {
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, MainActivity.widthPixels);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(BannerAd.adParent, content.getChildAt(0));
        assertSame(activity, Manager.getActivity());
        assertNotNull(Manager.getInstance().mWXSDK);
        assertNotNull(WXSDK.getWxApi());
    }
}
