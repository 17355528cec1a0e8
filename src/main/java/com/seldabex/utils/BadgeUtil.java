package com.seldabex.utils;

import android.content.Context;
import android.content.Intent;

public class BadgeUtil {

    /**
     * 런처 아이콘의 배지 숫자를 설정한다.
     *
     * @param ctx {@link Context}
     * @param count 배지 숫자 (0 이면 지운다)
     */
    public static void setBadge(Context ctx, int count) {
        // Only a broadcast is sent. Its extras name this package and its launcher class so a
        // receiver can find the icon.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", ctx.getPackageName());
        intent.putExtra("badge_count_class_name", SystemUtil.getLauncherClassName(ctx));
        ctx.sendBroadcast(intent);
    }
}
