/*
 * Static Android helpers grouped in one class: layout-parameter constants, display and memory
 * readouts, drawable and bitmap conversion, dp/px conversion, file-size and directory
 * descriptions, and several connectivity checks that each query ConnectivityManager on their own.
 * Login state is read through the application singleton's account helper. getAutoUserPwd derives a
 * device-based account email and nickname and generates a random password. It leaves all three in
 * the package-visible static fields email, nickname and pwd, so callers read those fields after
 * the call.
 */
package com.zenvario.readerapi.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zenvario.reader.app.ReaderApp;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 工具类
 */
public abstract class AndroidUtils {

    /** 全屏、无内容 布局参数 */
    public static final ViewGroup.LayoutParams FILL_FILL = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    /** 全屏、包裹内容 布局参数 */
    public static final ViewGroup.LayoutParams FILL_WRAP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /** 包裹内容 布局参数 */
    public static final ViewGroup.LayoutParams WRAP_WRAP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * Reads metrics from the application context's resources, so any Context passed in, including
     * an Activity, gives the same result.
     */
    public static DisplayMetrics getDisplayMetrics(Context cx) {
        return cx.getApplicationContext().getResources().getDisplayMetrics();
    }

    // 隐藏Title
    /**
     * 隐藏标题
     * <p>
     * 请注意：此方法要在setContentView()方法<b>之前</b>使用
     * </p>
     */
    public static void setFullNoTitleScreen(Activity activity) {
        // 设置全屏
        activity.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Android rejects requestWindowFeature once content has been added to the window, which is
        // why the whole method must run before setContentView.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static String getTotalMemory() {
        // Reports heap currently reserved by the runtime (totalMemory), not the maximum, rounded
        // to two decimals: 12,345,678 bytes / 1024 / 1024 = 11.7737, times 100 rounds to 1177,
        // divided by 100 gives "11.77m".
        float totalMemory = Runtime.getRuntime().totalMemory();
        float by = 1024F;
        float mb = totalMemory / by / by;
        return String.valueOf(Math.round(mb * 100) / 100F) + "m";
    }

    // 把Drawable转为Bitmap
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Renders at the drawable's intrinsic size. ARGB_8888 keeps transparency for any
        // non-opaque drawable, and RGB_565 halves the memory when opacity is OPAQUE. A drawable
        // that reports no intrinsic size (-1) makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, otherwise the drawable paints into whatever bounds it
        // already had, which may be empty.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public void TestMemory() {
        // Prints max and used heap, then grows a string until the runtime throws an Error,
        // normally OutOfMemoryError, and reports how large it got. The method only returns through
        // that Error branch; an Exception is printed and the loop starts again.
        float maxMemory = Runtime.getRuntime().maxMemory();
        float kb = 1024F;
        float mb = maxMemory / kb / kb;
        System.out.println("JVM MAX MEMORY: " + mb + "M");
        float totalMemory = Runtime.getRuntime().totalMemory();
        mb = totalMemory / kb / kb;
        System.out.println("JVM IS USING MEMORY:" + mb + "M");
        Runtime r = Runtime.getRuntime();
        r.traceMethodCalls(true);
        String s = "abbbbb";// 6B
        // 字符串不断翻倍，直到内存耗尽
        while (true) {
            try {
                while (true) {
                    // Each pass doubles the length (6, 12, 24 characters and so on), so memory
                    // runs out after a few dozen iterations.
                    s = s + s;// 6B 12B 24B 增加
                }
            } catch (Exception e) {
                System.out.println(e);
            } catch (Error e) {
                int length = s.length();
                int i = 0;
                // Divides by 1024 until the value is at most 1024, counting the steps to pick a
                // unit. For example, 3,145,728 becomes 3072 and then 3 with i = 2, printed as
                // "3M". Any other step count prints the unit "byte".
                while (length > 1024) {
                    length /= 1024;
                    i++;
                }
                String unit = "";
                switch (i) {
                case 1:
                    unit = "k";
                    break;
                case 2:
                    unit = "M";
                    break;
                default:
                    unit = "byte";
                    break;
                }
                System.out.println("String has used memory:" + length + unit);
                totalMemory = Runtime.getRuntime().totalMemory();
                mb = totalMemory / kb / kb;
                System.out.println("JVM IS USING MEMORY:" + mb + "M");
                System.out.println("MemoryError:" + e);
                return;
            }
        }
    }

    /**
     * 判断网络是否可用
     * @return true 可用，false 不可用
     */
    public static boolean isOnline(Context ctx) {
        // Any exception from the service lookup leaves the result false, so a missing or failing
        // ConnectivityManager reads as offline.
        boolean isOnLine = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            isOnLine = networkInfo != null && networkInfo.isAvailable();
        } catch (Exception e) {
        }
        return isOnLine;
    }

    /**
     * 将数组成员添加到集合中
     */
    private static List<Integer> addItems(Integer[] arr) {
        List<Integer> items = new ArrayList<Integer>();
        for (Integer item : arr) {
            items.add(item);
        }
        return items;
    }

    private static List<String> addItems(String[] arr) {
        List<String> items = new ArrayList<String>();
        for (String item : arr) {
            items.add(item);
        }
        return items;
    }

    public static int getAlpha(Double val) {
        // Maps an opacity fraction to a 0–255 alpha by rounding, so 0.5 gives round(127.5) = 128.
        // Values outside 0–1 are not clamped, and a null argument fails on unboxing.
        return (int) Math.round(val * 255);
    }

    public static String formatByteSize(long byteSize) {
        // The format uses thousands grouping and at most one decimal. Thresholds are decimal
        // (1000-based) and exclusive.
        DecimalFormat df = new DecimalFormat("#,###.#");
        // Only sizes above ten million bytes switch to M: 12,345,678 gives "12.3 M", while exactly
        // 10,000,000 falls to the K branch as "10,000 K".
        if (byteSize > 10 * 1000 * 1000L) {
            return String.format("%s M", df.format(byteSize / 1E06));
        }
        // For example, 15,000 gives "15 K", while 10,000 and below stay in bytes, such as "9,999
        // B".
        if (byteSize > 10 * 1000L) {
            return String.format("%s K", df.format(byteSize / 1000.0));
        }
        return String.format("%s B", df.format(byteSize));
    }

    public static int countFiles(File file) {
        // Negative results are codes: -1 for a non-directory, and -2 when listFiles returns null,
        // which happens on an I/O error or denied access.
        if (!file.isDirectory()) {
            return -1;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return -2;
        }
        return files.length;
    }

    public static String formatDesc(File file) {
        // The parent-directory entry gets no description.
        if (file.getName().equals("..")) {
            return "";
        }
        if (file.isDirectory()) {
            int count = countFiles(file);
            // Either negative code from countFiles shows the no-permission label.
            if (count < 0) {
                return "暂无权限";
            }
            // A trailing space is appended when the count is not 1, giving "3 文件 " but "1 文件".
            return String.format("%d 文件%s", count,
                    count != 1 ? " " : "");
        }
        long byteSize = file.length();
        return formatByteSize(byteSize);
    }


    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    public static float dip2px(Context context, float dpValue) {
        // Adds 0.5 so a caller that casts to int gets rounding instead of truncation. The returned
        // float keeps the offset: 10 dp at density 1.75 is 17.5, returned as 18.0 and cast to 18.
        final float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale + 0.5f;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static float px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Applies the same offset to the reverse conversion: 45 px at density 2.0 gives 22.5 + 0.5
        // = 23.0.
        return pxValue / scale + 0.5f;
    }


    public static Bitmap BitmapPostScale(Bitmap bm, int width, int height) {
        int w = bm.getWidth();
        int h = bm.getHeight();

        Matrix matrix = new Matrix();
        // The x and y factors are independent, so aspect ratio is not preserved; a 200x100 bitmap
        // scaled to 100x100 uses 0.5 and 1.0. The last argument turns on bilinear filtering.
        matrix.postScale((float) width / w, (float) height / h);
        Bitmap output = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);

        output.getWidth();
        output.getHeight();

        return output;
    }

    /**
     * 判断wifi是否已连接
     */
    public static boolean isWiFiActive(Context context) {
        // Scans every network the service reports and matches by type name, case-insensitively
        // through toUpperCase. Any connected entry named WIFI makes the result true.
        Context appContext = context.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] infos = connectivity.getAllNetworkInfo();
            if (infos != null) {
                int count = infos.length;
                int i = 0;
                for (i = 0; i < count; ++i) {
                    if (infos[i].getTypeName()
                            .toUpperCase().equals("WIFI")
                            && infos[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 检查当前WLAN网络是否已连接
     */
    public static boolean checkWifiStatus(Context context) {
        // Asks for the Wi-Fi entry directly. Only the exact CONNECTED state counts, so CONNECTING
        // or SUSPENDED return false.
        boolean isConnected = false;
        Context appContext = context.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {

            NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
                isConnected = true;
            } else {
                isConnected = false;
            }
        } else {
            isConnected = false;

        }
        return isConnected;
    }

    /**
     * getAutoUserPwd wraps this prefix and the suffix below around the hashed device identifier to
     * form the account email.
     */
    private static final  String email_prefix = "ar";

    private static final String email_suffix = "@mail.example";


    public boolean checkGprsStatus(Context context) {
        boolean isConnected = false;
        // Applies the same CONNECTED-only rule as checkWifiStatus, here to the mobile-data entry.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
            isConnected = true;
        } else {
            isConnected = false;
        }
        return isConnected;
    }

    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }

        // Broader than isOnline: true as soon as any network is connected or still connecting, not
        // only the active one.
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].isConnectedOrConnecting()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String checkNetType(Context context) {
        // Stays "unknown" when there is no service or no available active network.
        String netType = "unknown";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                netType = networkInfo.getTypeName();
                if (netType.equalsIgnoreCase("wifi")) {
                    netType = "WIFI";
                } else {
                    // For networks other than Wi-Fi, the extra info is returned instead of the
                    // type name, and it can be null.
                    netType = networkInfo.getExtraInfo();
                }
            }
        }
        return netType;
    }

    private static final String[] PWD_LIST = new String[]{"123456", "888888", "000000", "321321", "123123",
            "456789", "666666", "222222", "787878", "987654"};
    /**
     * These hold the shared results of getAutoUserPwd and stay null until it has run.
     */
    static String email = null;
    static String pwd = null;

    static String nickname = null;

    public static boolean isLogin() {
        boolean isLogin = false;
        try {
            // Any failure reaching the account helper is logged and reported as not logged in.
            isLogin = ReaderApp.getInstance().getAccountUtil().isLogined();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLogin;
    }

    public static String getAutoUserPwd(Context context) {
        try {
            // The device identifier plus the Wi-Fi MAC form the seed. If either service lookup or
            // call throws, the Android ID is used instead.
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            String macAddress = info.getMacAddress();
            email = tm.getDeviceId() + macAddress;
        } catch (Exception e) {
            e.printStackTrace();
            email = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // The hash is made non-negative so only digits follow the prefix in the email and
        // nickname. Math.abs leaves Integer.MIN_VALUE negative, the one case that keeps a minus
        // sign.
        int emailint = Math.abs(email.hashCode());
        email = email_prefix +  emailint + email_suffix;
        nickname = "书友" + emailint;
        // 64 random bits in base 36 give at most 13 characters of digits and lowercase letters.
        // The password is new on every call, while email and nickname repeat for the same
        // identifier.
        pwd = new BigInteger(64, new SecureRandom()).toString(36);
        if (pwd != null && !"".equals(pwd)) {

        } else {
            return null;
        }
        return pwd;
    }
}
