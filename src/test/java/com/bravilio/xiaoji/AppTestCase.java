package com.bravilio.xiaoji;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Starts the app as Android does, prints its log, and reads the results it hands to the game
 * (the JJJ_Manager log lines).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected MainActivity activity;
    private int mManagerLinesSeen;

    @Before
    public void startApp() {
        ShadowLog.stream = System.out;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper, delayed tasks too, until the next Manager line names event; gives its data. */
    protected String awaitManager(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("JJJ_Manager");
            while (mManagerLinesSeen < lines.size()) {
                String msg = lines.get(mManagerLinesSeen++).msg;
                if (msg.startsWith(event + ": ")) {
                    return msg.substring(event.length() + 2);
                }
            }
            Thread.sleep(10);
        }
        fail("no " + event + " from Manager");
        return null;
    }

    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
