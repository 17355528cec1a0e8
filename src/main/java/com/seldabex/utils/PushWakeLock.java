/*
 * Keeps at most one partial CPU wake lock in a static field; acquire does nothing while one is
 * held, and release clears the field so the next acquire creates a fresh lock.
 */
package com.seldabex.utils;

import android.content.Context;
import android.os.PowerManager;

public class PushWakeLock {

    private static PowerManager.WakeLock sCpuWakeLock;

    /**
     * 알림을 만드는 동안 CPU 가 잠들지 않게 한다.
     *
     * @param ctx {@link Context}
     */
    public static void acquireCpuWakeLock(Context ctx) {
        if (sCpuWakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "uniportal:push");
        sCpuWakeLock.acquire();
    }

    public static void releaseCpuLock() {
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }
}
