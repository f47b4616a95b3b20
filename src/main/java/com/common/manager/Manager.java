package com.common.manager;

import android.app.Activity;
import android.util.Log;

import com.common.sdk.WXSDK;

import org.json.JSONObject;

/**
 * Hands the results of the native side to the game. The game is not part of this app, so each
 * result is written as one log line.
 */
public class Manager {
    private static final String TAG = "JJJ_Manager";
    private static final Manager mInstance = new Manager();
    private static Activity mActivity;

    public WXSDK mWXSDK;

    public static Manager getInstance() {
        return mInstance;
    }

    public static Activity getActivity() {
        return mActivity;
    }

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void OnInterstitialAdShowFinished(String data) {
        Log.i(TAG, String.format("OnInterstitialAdShowFinished: %s", data));
    }

    public void OnRewardVideoAdShowFinished(String data) {
        Log.i(TAG, String.format("OnRewardVideoAdShowFinished: %s", data));
    }

    public void SendWXLoginBack(String data) {
        Log.i(TAG, String.format("SendWXLoginBack: %s", data));
    }

    public void SendEvent(String event, JSONObject data) {
        Log.i(TAG, String.format("SendEvent: %s %s", event, data));
    }
}
