/*
 * Turns a past moment, given in epoch seconds, into a relative label: under 60 seconds gives a
 * fixed word, otherwise truncated whole minutes, hours or days with a unit suffix.
 */
package org.telnorix.utils;

public class TimeUtil {

    public final static String getTimeString(long lt) {
        long currentTime = System.currentTimeMillis();
        currentTime = currentTime / 1000;
        currentTime -= lt;
        if (currentTime < 60) {
            return "刚刚";
        } else {
            currentTime /= 60;
            if (currentTime < 60) {
                return currentTime + "分钟前";
            } else {
                currentTime /= 60;
                if (currentTime < 24) {
                    return currentTime + "小时前";
                } else {
                    return (currentTime / 24) + "天前";
                }
            }
        }
    }
}
