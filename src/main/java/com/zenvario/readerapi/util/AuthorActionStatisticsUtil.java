/*
 * Keeps an author's writing statistics in the app's preference store: words written today, this
 * month and in total, plus total writing time in minutes. KEY_TIME records the last time init or
 * update ran. Both methods compare it with the current calendar day and month to restart the day
 * and month counters when the period has changed. The getters return stored values as decimal
 * strings, or "0" when unset.
 */
package com.zenvario.readerapi.util;

import com.zenvario.reader.app.ReaderApp;

import java.util.Calendar;

public final class AuthorActionStatisticsUtil {
    private static final String KEY_DAY_WORD_COUNT = "AuthorActionStatisticsUtil:day-word-count";
    private static final String KEY_MONTH_WORD_COUNT = "AuthorActionStatisticsUtil:month-word-count";
    private static final String KEY_TOTAL_WORD_COUNT = "AuthorActionStatisticsUtil:total-word-count";
    private static final String KEY_TOTAL_WRITE_TIME = "AuthorActionStatisticsUtil:total-write-time";

    /**
     * Holds the epoch milliseconds of the last init or update, which the rollover checks compare
     * against.
     */
    private static final String KEY_TIME = "AuthorActionStatisticsUtil:time";

    public static String getDayWordCount() {
        SystemSettingSharedPreferencesUtils utils = new SystemSettingSharedPreferencesUtils(
                ReaderApp.getInstance());
        return "" + utils.readLong(KEY_DAY_WORD_COUNT, 0);
    }

    public static String getMonthWordCount() {
        SystemSettingSharedPreferencesUtils utils = new SystemSettingSharedPreferencesUtils(
                ReaderApp.getInstance());
        return "" + utils.readLong(KEY_MONTH_WORD_COUNT, 0);
    }

    public static String getTotalWordCount() {
        SystemSettingSharedPreferencesUtils utils = new SystemSettingSharedPreferencesUtils(
                ReaderApp.getInstance());
        return "" + utils.readLong(KEY_TOTAL_WORD_COUNT, 0);
    }

    public static String getTotalWriteTime() {
        SystemSettingSharedPreferencesUtils utils = new SystemSettingSharedPreferencesUtils(
                ReaderApp.getInstance());
        return "" + utils.readLong(KEY_TOTAL_WRITE_TIME, 0);
    }

    public static void init() {
        SystemSettingSharedPreferencesUtils utils = new SystemSettingSharedPreferencesUtils(ReaderApp.getInstance());
        // Defaulting to now means a first run sees no change and resets nothing. The old value is
        // read before being overwritten on the next line.
        long time = utils.readLong(KEY_TIME, System.currentTimeMillis());
        utils.saveLong(KEY_TIME, System.currentTimeMillis());

        Calendar c = Calendar.getInstance();

        c.setTimeInMillis(System.currentTimeMillis());
        int thisMonth = c.get(Calendar.MONTH);
        int thisYear = c.get(Calendar.YEAR);
        int thisDay = c.get(Calendar.DAY_OF_YEAR);

        c.setTimeInMillis(time);
        // The day is compared by day-of-year plus year. A move from 31 January to 1 February
        // therefore resets both the day and month counters.
        if (thisDay != c.get(Calendar.DAY_OF_YEAR) || thisYear != c.get(Calendar.YEAR)) {
            utils.saveLong(KEY_DAY_WORD_COUNT, 0);
        }
        if (thisMonth != c.get(Calendar.MONTH) || thisYear != c.get(Calendar.YEAR)) {
            utils.saveLong(KEY_MONTH_WORD_COUNT, 0);
        }
    }

    public static void update(int addWordCount, long addWriteTime) {
        SystemSettingSharedPreferencesUtils utils = new SystemSettingSharedPreferencesUtils(ReaderApp.getInstance());
        long count = utils.readLong(KEY_TOTAL_WORD_COUNT, 0);
        long time = utils.readLong(KEY_TOTAL_WRITE_TIME, 0);

        if (addWordCount > 0) {
            utils.saveLong(KEY_TOTAL_WORD_COUNT, count + addWordCount);
        }
        if (addWriteTime > 0) {
            // Time arrives in milliseconds and is stored as whole minutes, truncated per call:
            // 90,000 ms adds 1, and any call under 60,000 ms adds nothing.
            utils.saveLong(KEY_TOTAL_WRITE_TIME, time + addWriteTime / 1000 / 60);
        }

        time = utils.readLong(KEY_TIME, System.currentTimeMillis());

        Calendar c = Calendar.getInstance();

        c.setTimeInMillis(System.currentTimeMillis());
        int thisMonth = c.get(Calendar.MONTH);
        int thisYear = c.get(Calendar.YEAR);
        int thisDay = c.get(Calendar.DAY_OF_YEAR);

        c.setTimeInMillis(time);
        // The month and day counters add addWordCount without the positive check used for the
        // total, so zero or negative values still apply here. When the period has changed, each
        // counter restarts from this call's amount.
        if (thisMonth == c.get(Calendar.MONTH) && thisYear == c.get(Calendar.YEAR)) {
            long monthCount = utils.readLong(KEY_MONTH_WORD_COUNT, 0);
            utils.saveLong(KEY_MONTH_WORD_COUNT, monthCount + addWordCount);
        } else {
            utils.saveLong(KEY_MONTH_WORD_COUNT, addWordCount);
        }

        if (thisDay == c.get(Calendar.DAY_OF_YEAR) && thisYear == c.get(Calendar.YEAR)) {
            long dayCount = utils.readLong(KEY_DAY_WORD_COUNT, 0);
            utils.saveLong(KEY_DAY_WORD_COUNT, dayCount + addWordCount);
        } else {
            utils.saveLong(KEY_DAY_WORD_COUNT, addWordCount);
        }

        utils.saveLong(KEY_TIME, System.currentTimeMillis());
    }
}
