/*
 * Keeps a high-water mark of the system clock in preferences, so a clock moved backwards never
 * yields a time earlier than one already seen. getSystemTime returns the later of the stored and
 * current times, storing the current time when it is later. init stores the current time when none
 * is saved (-1) or the saved one is older.
 */
package com.zenvario.readerapi.util;

import android.content.Context;

public final class ExpiredDateUtil {
    private static final String KEY_SAVED_TIME = "ExpiredDateUtil_save_time";

    /**
     * 初始化一下时间
     */
    public static void init(Context context) {
        SystemSettingSharedPreferencesUtils utils = new SystemSettingSharedPreferencesUtils(context);
        long time = utils.readLong(KEY_SAVED_TIME, -1);
        if (time < System.currentTimeMillis()) {
            utils.saveLong(KEY_SAVED_TIME, System.currentTimeMillis());
        }
    }

    /**
     * 返回一个正常的系统时间
     */
    public static long getSystemTime(Context context) {
        long systemTime = System.currentTimeMillis();
        SystemSettingSharedPreferencesUtils utils = new SystemSettingSharedPreferencesUtils(context);
        long time = utils.readLong(KEY_SAVED_TIME, -1);
        // If the clock was set back, say from a saved noon to 9:00, the saved noon is returned and
        // left unchanged.
        if (time > systemTime) {
            // 如果保存的时间比系统时间大，返回保存的时间
            return time;
        }

        utils.saveLong(KEY_SAVED_TIME, systemTime);
        return systemTime;
    }
}
