/*
 * Holds app-wide settings as public static fields, along with a lazily created single instance
 * that keeps an Application.
 */
package com.zenvario.reader.utils;

import android.app.Application;

public class ConfigUtils {


    private Application mApplication;

    private static ConfigUtils instance;

    public static String AD_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * These static flags start false until other code sets them.
     */
    public static boolean isMove = false;

    public static boolean isPic;
    public static boolean isDoc;
    public static boolean isZip;
    public static boolean isApk;
    public static boolean isSearch;
    public static boolean isCollection;

    /**
     * Double-checked creation keeps only the Application from the first call; later calls return
     * that same instance whatever they pass.
     */
    public static ConfigUtils getInstance(Application application) {
        if (instance == null) {
            synchronized (ConfigUtils.class) {
                if (instance == null) {
                    instance = new ConfigUtils(application);

                }
            }
        }

        return instance;
    }

    ConfigUtils(Application mApplication) {

        this.mApplication = mApplication;
    }

}
