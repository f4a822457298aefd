/*
 * Runs the splash screen: it records the screen size, warns when external storage or the network
 * is missing, toggles a marker file in the cache folder and then starts FirstRunAsyncTask. That
 * task compares the installed version code with the stored one and, on a change, upgrades the
 * database and prepares install data. It holds the splash for at least 1.2 seconds, then opens
 * BookShelfActivity and finishes. The dialog callbacks also lead to the shelf, and setExit decides
 * whether destroying this activity ends the process.
 */
package com.zenvario.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.zenvario.reader.R;
import com.zenvario.reader.app.IAppicationExit;
import com.zenvario.reader.app.ReaderApp;
import com.zenvario.reader.constant.GlobalConstants;
import com.zenvario.reader.constant.KConstants;
import com.zenvario.reader.ui.view.CommonDialog;
import com.zenvario.readerapi.db.DBUtils;
import com.zenvario.readerapi.util.AndroidUtils;
import com.zenvario.readerapi.util.FileUtils;
import com.zenvario.readerapi.util.SystemSettingSharedPreferencesUtils;
import com.zenvario.readerapi.util.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class FlashActivity extends BaseActivity implements CommonDialog.DialogICallBack, IAppicationExit {
    private SystemSettingSharedPreferencesUtils sssp;
    /**
     * Set by checkIsFirstRun: true when the installed version code differs from the stored one.
     */
    boolean mFirstRun = false;
    boolean tokenIdIsValided = true;
    boolean needStart = false;
    private boolean isExitAppOnFinished = false;

    /**
     * Used only when the version changed and no account is logged in. It logs out, turns on
     * automatic shelf updates and unpacks the bundled package_res asset into the cache folder. A
     * failed copy or unzip is only logged, and the steps after it still run.
     */
    private void initInstallData(int oldVersion, int newVersion) {
        ReaderApp.getInstance().getAccountUtil().loginOut();
        sssp.saveBool("isAutoUpdateShelf", true);
        try {
            FileUtils.writeFromInput(GlobalConstants.CACHE_PATH, "package_res",
                    getAssets().open("package_res"));
            ZipUtils.upZipFile(new File(GlobalConstants.CACHE_PATH + "/package_res"),
                    GlobalConstants.CACHE_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileUtils.sdcardReady(FlashActivity.this);
        try {
            getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flash_act);
        setFullScreen(true);
        setNotitle(true);
        sssp = new SystemSettingSharedPreferencesUtils(this);
        sssp.saveBool("check_app", true);
        initScreenWAndH();
        if (!FileUtils.sdcardReady(this)) {//无法检测到手机扩展卡
            Toast.makeText(this.getApplicationContext(), "无法检测到手机扩展卡，这会导致程序部分功能无法使用", Toast.LENGTH_SHORT).show();
        }
        if (!AndroidUtils.isOnline(this)) {//没有网络连接
            Toast.makeText(this.getApplicationContext(), "没有网络连接、请检查手机网络设置。", Toast.LENGTH_SHORT).show();
        }

        // If the marker file exists, it is deleted. If deletion fails, as when the file is absent,
        // it is written with a single byte, so the file alternates between present and absent
        // across launches. Write errors are ignored.
        File delfile = new File(GlobalConstants.CACHE_PATH + "/delable.txt");
        if (!delfile.delete()) {
            try {
                FileOutputStream out = new FileOutputStream(delfile);
                byte[] buffend = {0x21};
                out.write(buffend);
                out.close();
            } catch (Exception e) {
            }
        }
        new FirstRunAsyncTask().execute("");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initScreenWAndH() {
        DisplayMetrics dm = AndroidUtils.getDisplayMetrics(this);
        // Kept in static fields for other screens to read.
        KConstants.SCREEN_HEIGHT = dm.heightPixels;
        KConstants.SCREEN_WIDTH = dm.widthPixels;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the whole process only after setExit(true).
        if (isSupportExit()) {
            System.exit(0);
        }

    }

    /******************************************
     * 功能说明: 启动我的-书架activity
     ******************************************/
    public void startShelfActivity() {
        Intent intent = new Intent(this, BookShelfActivity.class);
        // Flags the shelf to refresh before it opens. This activity then finishes, so Back does
        // not return to the splash.
        GlobalConstants.bShelfNeedRefresh = true;
        startActivity(intent);
        this.finish();
    }

    @Override
    public void doCancel() {
        startShelfActivity();
    }

    @Override
    public void doOK() {
        startShelfActivity();
    }

    @Override
    public boolean isSupportExit() {
        return isExitAppOnFinished;
    }

    @Override
    public void setExit(boolean isExit) {
        isExitAppOnFinished = isExit;

    }


    /**
     * A missing or unparsable stored code gives -1, so it differs from any positive installed code
     * and counts as a first run. For example, stored "5" with installed 6 saves "6" and hands 5 to
     * DBUtils for the upgrade. If the package info cannot be read, the installed code is taken as
     * 1.
     */
    public void checkIsFirstRun() {
        int versionCode;
        try {
            versionCode = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = 1;
        }
        String storedVersion = sssp.readStr("verCode1");
        int oldVersionCode = -1;
        try {
            oldVersionCode = Integer.parseInt(storedVersion);
        } catch (Exception e) {
        }
        if (versionCode != oldVersionCode) { // First run
            mFirstRun = true;
            sssp.saveStr("verCode1", versionCode + "");
            //记录老的版本号（用于数据库升级）
            DBUtils.oldAppVersionCode = oldVersionCode;
            sssp.saveBool("isHasNew", false);
            sssp.saveStr("isAllowWifi", "no");

            DBUtils.oldAppVersionCode = oldVersionCode;
            // The database upgrade is told whether an account is logged in. Logged-in runs also
            // flag the shelf and ensure the message table; the others go through initInstallData.
            if (ReaderApp.getInstance().getAccountUtil().isLogined()) {
                DBUtils.getIntstance(getApplicationContext()).upgraduateDatabase(true);
                sssp.saveBool("firstbookshelf", true);
                createTabMsg();
            } else {
                DBUtils.getIntstance(getApplicationContext()).upgraduateDatabase(false);

                initInstallData(oldVersionCode, versionCode);
            }

        } else {
            mFirstRun = false;
        }
    }

    private void createTabMsg() {
        // IF NOT EXISTS lets this run on every version change without failing when the table is
        // already there.
        SQLiteDatabase db = DBUtils.getIntstance(getApplicationContext()).getReadableDatabase();
        String msgpushcreate = "CREATE TABLE IF NOT EXISTS msgpushtab(msgid integer primary key autoincrement,msgtype TEXT,msgtitle TEXT,msgtext TEXT,msgtime TEXT," +
                "senRecomUserId TEXT,senRecomnickName TEXT,resource_id TEXT, TEXT,msgreader TEXT,msgsendtype TEXT,msgkey TEXT,msgvalue TEXT,msgusername TEXT," +
                "msgsummary TEXT,msgbody TEXT,msgres TEXT)";
        db.execSQL(msgpushcreate);
    }

    class FirstRunAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            long startTime = System.currentTimeMillis();
            // Runs on the background thread, so the database upgrade and file unpacking do not
            // block the splash.
            checkIsFirstRun();
            long millis = System.currentTimeMillis();

            if ((millis - startTime) < 1200) {
                // wait out the rest of the 1.2 s splash time
                millis = 1200 - (millis - startTime);
                // Sleeps in 100 ms steps, so the wait rounds up: a check taking 350 ms leaves 850
                // ms, which takes nine steps, or about 900 ms.
                while (millis > 0) {
                    millis = millis - 100;

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread after the wait, whatever the check did.
            startShelfActivity();
        }
    }


    /**
     * Builds a JSON string with the MAC address and a device id, which falls back to the MAC and
     * then to the Android ID when empty. Any exception, such as a missing permission, is logged,
     * and null is returned.
     */
    public static String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            android.net.wifi.WifiInfo info = wifi.getConnectionInfo();
            String mac = info.getMacAddress();
            json.put("mac", mac);
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }
            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
    }

    public void copyAssertBookToSdcard() {
    }
}
