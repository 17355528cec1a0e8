/*
 * Finishes the activity only on a second back press within CLOSE_INTERVAL milliseconds; the first
 * press, or any press after the window has passed, shows a toast and restarts the window.
 */
package com.seldabex.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * 뒤로 버튼을 2초 안에 두 번 누르면 화면을 닫는다.
 */
public class BackPressCloseHandler {

    private static final long CLOSE_INTERVAL = 2000;

    private final Activity activity;
    private long backKeyPressedTime;
    private Toast toast;

    public BackPressCloseHandler(Activity context) {
        this.activity = context;
    }

    public void onBackPressed() {
        // elapsedRealtime ignores wall-clock changes, so the window cannot be skewed.
        long now = SystemClock.elapsedRealtime();
        if (toast == null || now > backKeyPressedTime + CLOSE_INTERVAL) {
            backKeyPressedTime = now;
            toast = Toast.makeText(activity, "Press back again to close.", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        toast.cancel();
        activity.finish();
    }
}
