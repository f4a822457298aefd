/*
 * Stores the reader app's bookkeeping timestamps, reading settings and themes in Android
 * SharedPreferences, and rebuilds them into ReadConfigureBean, ThemeBean and SmartComposingBean
 * objects. Values are split across three private preference files: one for timestamps and run
 * state, one for reading settings and the current theme, and one for a single custom theme. Most
 * methods open their file from the passed Context on each call and keep no state of their own. The
 * overloads that take SharedPreferences or an Editor work on the one given, so the stored files
 * are the only state shared between calls. Every writer uses commit, which writes synchronously
 * and returns whether the write succeeded. getReadConfigureBean is the main reader; when no
 * current theme is stored, it may reset all settings to defaults and select the first available
 * theme before reading the rest.
 */
package org.telnorix.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;

import com.zenvario.readerapi.util.SystemSettingSharedPreferencesUtils;

import java.util.ArrayList;

import org.telnorix.bean.ReadConfigureBean;
import org.telnorix.bean.SmartComposingBean;
import org.telnorix.bean.ThemeBean;

public class SharedPreferenceHelper {
    /**
     * Holds timestamps and bookkeeping values such as the last opened directory, the stored
     * version code and the per-user sync times.
     */
    private static final String SHARED_PREFERENCES = "shared_preferences";
    /**
     * Holds the reading settings, the current theme fields and the smart composing flags;
     * getReadConfigureBean, resetReadConfigureBean and getChangeConfigure all work on this file.
     */
    private static final String SETTING_PREFERENCES = "setting_preferences";
    /**
     * Holds only the custom theme, under the same key names the current theme uses in the settings
     * file; being a separate file keeps the two from overwriting each other.
     */
    private static final String CUSTOM_THEME_PREFERENCES = "custom_theme_preferences";

    public static String getLastOpenDir(Context context) {
        // Returns an empty string, not null, when no directory was ever saved.
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString("last_open_dir", "");
    }

    public static boolean saveLastOpenDir(Context context, String dir) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("last_open_dir", dir);
        // commit blocks until the value is written and returns false if the write failed; the
        // other savers below return the same result.
        return editor.commit();
    }

    public static boolean saveLastClearTempTime(Context context, long lastClearTempTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("last_clear_temp_time", lastClearTempTime);
        return editor.commit();
    }

    public static long getLastClearTempTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Returns 0L when never saved, so a caller computing now minus this value gets the whole
        // current epoch time, which is larger than any interval it checks against.
        return preferences.getLong("last_clear_temp_time", 0L);
    }

    public static long getLastSyncTime(Context context, String userName) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Sync times are kept per user by appending the user name to the key, e.g. user "u1" reads
        // key "last_sync_time_u1"; a null name appends the text "null", so every null caller
        // shares one key.
        StringBuffer buffer = new StringBuffer();
        buffer.append("last_sync_time_").append(userName);
        return preferences.getLong(buffer.toString(), 0L);
    }

    public static boolean saveLastSyncTime(Context context, String userName, long lastSyncTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        StringBuffer buffer = new StringBuffer();
        // The key must be built exactly as in getLastSyncTime, or a saved time would never be read
        // back.
        buffer.append("last_sync_time_").append(userName);
        editor.putLong(buffer.toString(), lastSyncTime);
        return editor.commit();
    }

    public static int getVersionCode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Returns 0 when no version code has been saved yet.
        return preferences.getInt("version_code", 0);
    }

    public static boolean saveVersionCode(Context context, int versionCode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("version_code", versionCode);
        return editor.commit();
    }

    public static long getLastGetCoverTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getLong("last_get_cover_time", 0L);
    }

    public static boolean saveLastGetCoverTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Takes no time argument and stamps System.currentTimeMillis when saving, like the other
        // parameterless save*Time methods below; their getters all return 0L when nothing is
        // stored.
        editor.putLong("last_get_cover_time", System.currentTimeMillis());
        return editor.commit();
    }

    public static long getLastRecsTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getLong("last_get_recs_time", 0L);
    }

    public static boolean saveLastRecsTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("last_get_recs_time", System.currentTimeMillis());
        return editor.commit();
    }

    public static long getRecUpdateTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getLong("rec_update_time", 0L);
    }

    public static boolean saveRecUpdateTime(Context context, long recUpdateTime) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Unlike the stamping savers, stores whatever time the caller passes in.
        editor.putLong("rec_update_time", recUpdateTime);
        return editor.commit();
    }

    public static long getLastCheckUpgradeTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getLong("last_check_upgrade_time", 0L);
    }

    public static boolean saveUpgradeTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writes the same key that getLastCheckUpgradeTime reads, although the method names
        // differ.
        editor.putLong("last_check_upgrade_time", System.currentTimeMillis());
        return editor.commit();
    }

    public static long getLastBackgroundRequestTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getLong("last_background_request_time", 0L);
    }

    public static boolean saveBackgroundRequestTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("last_background_request_time", System.currentTimeMillis());
        return editor.commit();
    }

    public static long getLastBackgroundRequestTime2(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Uses a separate key ending in "2", so this time is tracked apart from
        // last_background_request_time.
        return preferences.getLong("last_background_request_time2", 0L);
    }

    public static boolean saveBackgroundRequestTime2(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("last_background_request_time2", System.currentTimeMillis());
        return editor.commit();
    }

    public static long getLastUpdateSettingTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getLong("last_update_setting_time", 0L);
    }

    public static boolean saveLastUpdateSettingTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("last_update_setting_time", System.currentTimeMillis());
        return editor.commit();
    }

    public static long getLastUploadReadRecordTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getLong("last_upload_read_record_time", 0L);
    }

    public static boolean saveUploadReadRecordTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("last_upload_read_record_time", System.currentTimeMillis());
        return editor.commit();
    }

    public static float getAutoReadSpeed(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        // Lives in the settings file, not the shared file, and falls back to 1.5 when no speed has
        // been saved.
        return preferences.getFloat("auto_read_speed", 1.5F);
    }

    public static boolean saveAutoReadSpeed(Context context, float speed) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("auto_read_speed", speed);
        return editor.commit();
    }

    public static boolean isFirstUseAutoRead(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        // Reads and clears the first-use flag in one call, so it returns true on the first call
        // while the key is absent and false on later calls.
        boolean firstUse = sharedPreferences.getBoolean("auto_read_first_used", true);
        if (firstUse) {
            // The flag is cleared before true is returned, so a second call gets false. The commit
            // result is ignored, so if that write fails the next call returns true again.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("auto_read_first_used", false);
            editor.commit();
        }
        return firstUse;
    }

    public static boolean getAutoOpenLastBook(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getBoolean("auto_open_last_book", false);
    }

    public static boolean saveAutoOpenLastBook(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("auto_open_last_book", value);
        return editor.commit();
    }

    public static boolean getAutoDownloadCover(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SETTING_PREFERENCES,
                Context.MODE_PRIVATE);
        return preferences.getBoolean("auto_download_cover", false);
    }

    public static String getPassword(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        // An empty string means no password is set; getChangeConfigure uses the same test.
        return preferences.getString("password", "");
    }

    public static boolean savePassword(Context context, String password) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("password", password);
        return editor.commit();
    }

    public static boolean saveBrightness(Context context, int brightness) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Brightness -1 is what reset writes and what getReadConfigureBean falls back to, and
        // getChangeConfigure treats it as unchanged.
        editor.putInt("brightness", brightness);
        return editor.commit();
    }

    public static boolean saveAnimateMode(Context context, int mode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("animate_mode", mode);
        return editor.commit();
    }

    public static int getAnimateMode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        // The fallback here is 0, while getReadConfigureBean falls back to 2 and
        // getChangeConfigure compares against 4. Each fallback applies only while the key has
        // never been written, for example before any reset.
        return sharedPreferences.getInt("animate_mode", 0);
    }

    public static boolean saveLeftRightPadding(Context context, int leftRightPadding) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // One value goes to both the left and the right padding key in a single commit, so the two
        // stay equal; the top and bottom paddings are not touched.
        editor.putInt("left_padding", leftRightPadding);
        editor.putInt("right_padding", leftRightPadding);
        return editor.commit();
    }

    public static boolean saveLinesPadding(Context context, int linesPadding) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored under "line_space", the key that getReadConfigureBean reads into lineSpace.
        editor.putInt("line_space", linesPadding);
        return editor.commit();
    }

    public static boolean saveKeepLastLine(Context context, boolean keepLastLine) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("keep_last_line", keepLastLine);
        return editor.commit();
    }

    public static boolean saveShowUnderline(Context context, boolean showLine) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("show_underline", showLine);
        return editor.commit();
    }

    public static boolean saveFullScreen(Context context, boolean fullScreen) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("full_screen", fullScreen);
        return editor.commit();
    }

    public static boolean getFullScreenState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        // Falls back to false; reset writes true, so after a reset this returns true until it is
        // saved otherwise.
        return sharedPreferences.getBoolean("full_screen", false);
    }

    public static boolean saveFitScreen(Context context, boolean fitScreen) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("fit_screen", fitScreen);
        return editor.commit();
    }

    public static boolean saveUseVolumeKey(Context context, boolean useVolume) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("use_volume_key", useVolume);
        return editor.commit();
    }

    public static boolean getVolumeKeyState(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        // Falls back to false here, while getReadConfigureBean falls back to true for the same
        // key; after a reset the stored true wins in both.
        return preferences.getBoolean("use_volume_key", false);
    }

    public static boolean saveFontSize(Context context, int fontSize) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("font_size", fontSize);
        return editor.commit();
    }

    public static boolean saveScreenOrientation(Context context, int orientation) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Expects an ActivityInfo orientation constant, as reset writes; getChangeConfigure
        // reports any value other than portrait.
        editor.putInt("screen_orientation", orientation);
        return editor.commit();
    }

    /**
     * 存储自定义字体的地址
     */
    public static boolean saveFontTTFPath(Context context, String path) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ttf_path", path);
        return editor.commit();
    }

    /**
     * 获取自定义字体的地址
     */
    public static String getFontTTFPath(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        // Returns an empty string when no custom font path is set; reset writes it back to empty.
        return sharedPreferences.getString("ttf_path", "");
    }

    /**
     * 存储自定义字体的名称
     */
    public static boolean saveFontName(Context context, String fontName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("fontname", fontName);
        return editor.commit();
    }

    /**
     * 获取自定义字体的名称
     */
    public static String getFontName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        // Falls back to a fixed default label rather than empty; reset does not touch this key, so
        // the name can outlive a reset of ttf_path.
        return sharedPreferences.getString("fontname", "系统字体");
    }

    public static void resetReadConfigureBean(Context context){
        // Writes the defaults and selects the first theme in two separate commits; the first
        // commit's result is ignored, and a failed theme write leaves the defaults in place with
        // the old theme.
        resetReadConfigureBean(context, context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE));
        ArrayList<ThemeBean> themeBeenlist= ThemeBean.getAllThemes(context, true);
        // A null or empty theme list leaves the stored theme unchanged.
        if (themeBeenlist != null&&themeBeenlist.size()>0) {
            saveThemeBean(context, themeBeenlist.get(0));
        }
    }

    public static boolean saveThemeBean(Context context, ThemeBean themeBean) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Delegates to the Editor overload, which does the puts and the commit.
        return saveThemeBean(editor, themeBean);
    }

    public static ThemeBean getCurrentThemeBean(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        return getCurrentThemeBean(sharedPreferences);
    }

    public static ThemeBean getCurrentThemeBean(SharedPreferences sharedPreferences){
        // Missing keys fall back to -1 for colors and shadow values, true for both image flags and
        // empty for the names; getReadConfigureBean takes an empty name to mean no theme was ever
        // saved.
        ThemeBean bean = new ThemeBean();
        bean.name = sharedPreferences.getString("theme_name", "");
        bean.textColor = sharedPreferences.getInt("text_color", -1);
        bean.titlePicColor = sharedPreferences.getInt("text_pic", -1);
        bean.titleTextColor = sharedPreferences.getInt("text_title", -1);
        bean.bgColor = sharedPreferences.getInt("bg_color", -1);
        bean.bgImageTiled = sharedPreferences.getBoolean("bg_Image_tiled", true);
        bean.bgUsedImage = sharedPreferences.getBoolean("bg_used_image", true);
        bean.bgImageName = sharedPreferences.getString("bg_image_name", "");
        bean.shadowRadius = sharedPreferences.getFloat("shadow_radius", -1F);
        bean.shadowDx = sharedPreferences.getFloat("shadow_dx", -1F);
        bean.shadowDy = sharedPreferences.getFloat("shadow_dy", -1F);
        bean.shadowColor = sharedPreferences.getInt("shadow_color", -1);
        return bean;
    }

    public static boolean saveThemeBean(SharedPreferences.Editor editor, ThemeBean themeBean) {
        // The night theme becomes the current theme but is not recorded as use_theme_name. For
        // example, going from "theme3" to "night" sets theme_name to "night" and leaves
        // use_theme_name at "theme3".
        if (!"night".equals(themeBean.name)){
            editor.putString("use_theme_name", themeBean.name);
        }
        editor.putString("theme_name", themeBean.name);
        editor.putInt("text_color", themeBean.textColor);
        editor.putInt("text_pic", themeBean.titlePicColor);
        editor.putInt("text_title", themeBean.titleTextColor);
        editor.putInt("bg_color", themeBean.bgColor);
        editor.putBoolean("bg_Image_tiled", themeBean.bgImageTiled);
        editor.putBoolean("bg_used_image", themeBean.bgUsedImage);
        editor.putString("bg_image_name", themeBean.bgImageName);
        editor.putFloat("shadow_radius", themeBean.shadowRadius);
        editor.putFloat("shadow_dx", themeBean.shadowDx);
        editor.putFloat("shadow_dy", themeBean.shadowDy);
        editor.putInt("shadow_color", themeBean.shadowColor);
        // Commits the editor it was given, so any puts the caller already queued on that editor
        // reach disk in the same commit.
        return editor.commit();
    }

    public static boolean saveSmartComposingBean(Context context, SmartComposingBean smartComposingBean) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        return saveSmartComposingBean(editor, smartComposingBean);
    }

    public static boolean saveSmartComposingBean(SharedPreferences.Editor editor, SmartComposingBean smartComposingBean) {
        // Writes all six composing flags and commits; as with saveThemeBean's editor overload,
        // anything else queued on the editor is committed too.
        editor.putBoolean("composing_enable", smartComposingBean.composingEnable);
        editor.putBoolean("two_blank_begin_paragraph", smartComposingBean.twoBlankBeginParagraph);
        editor.putBoolean("delete_blank_line", smartComposingBean.deleteBlankLine);
        editor.putBoolean("blank_line_between_paragraph", smartComposingBean.blankLineBetweenParagraph);
        editor.putBoolean("smart_paragraph_analysis", smartComposingBean.smartParagraphAnalysis);
        editor.putBoolean("delete_blank_in_line", smartComposingBean.deleteBlankInLine);
        return editor.commit();
    }

    public static ReadConfigureBean getReadConfigureBean(Context context, boolean banCheckNight){
        // Returns a fully filled bean and may write to the settings file as a side effect, when no
        // current theme is stored yet.
        ReadConfigureBean readConfigureBean = new ReadConfigureBean();
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        readConfigureBean.currentTheme = getCurrentThemeBean((sharedPreferences));

        // An empty theme name means the current-theme keys were never written, which is handled as
        // a first run.
        if ("".equals(readConfigureBean.currentTheme.name)) {
            SystemSettingSharedPreferencesUtils utils = new SystemSettingSharedPreferencesUtils(context);
            // Defaults are written only while the hintHasShow flag read through
            // SystemSettingSharedPreferencesUtils is false; when it is true, existing settings are
            // kept and only a theme is chosen.
            if (!utils.readBool("hintHasShow")) {
                resetReadConfigureBean(context, sharedPreferences);
            }
            // The first listed theme becomes current both in the returned bean and in storage, so
            // the next call finds a non-empty name and skips this block. With a null or empty
            // list, the bean keeps the empty-name theme read above and the block runs again next
            // time.
            ArrayList<ThemeBean> themeBeenlist = ThemeBean.getAllThemes(context, true);
            if (themeBeenlist != null && themeBeenlist.size() > 0) {
                readConfigureBean.currentTheme = themeBeenlist.get(0);
                saveThemeBean(context, themeBeenlist.get(0));
            }
        }

        context.getResources();

        // Each key below has a fallback that applies only when the key was never written; after
        // resetReadConfigureBean all of these keys exist. The fallbacks therefore matter only when
        // no reset has run, for example when hintHasShow was already true.
        readConfigureBean.brightness = sharedPreferences.getInt("brightness", -1);
        readConfigureBean.animateMode = sharedPreferences.getInt("animate_mode", 2);

        readConfigureBean.leftPadding = sharedPreferences.getInt("left_padding", -1);
        readConfigureBean.topPadding = sharedPreferences.getInt("top_padding", -1);
        readConfigureBean.rightPadding = sharedPreferences.getInt("right_padding", -1);
        readConfigureBean.bottomPadding = sharedPreferences.getInt("bottom_padding", -1);

        // Read as stored; reset writes 36 as a plain number with no dp conversion, unlike the
        // paddings.
        readConfigureBean.lineSpace = sharedPreferences.getInt("line_space", -1);
        readConfigureBean.keepLastLine = sharedPreferences.getBoolean("keep_last_line", false);
        readConfigureBean.showUnderline = sharedPreferences.getBoolean("show_underline", false);
        readConfigureBean.fullScreen = sharedPreferences.getBoolean("full_screen", false);
        readConfigureBean.fitScreen = sharedPreferences.getBoolean("fit_screen", true);
        readConfigureBean.useVolumeKey = sharedPreferences.getBoolean("use_volume_key", true);
        readConfigureBean.fontSize = sharedPreferences.getInt("font_size", -1);
        readConfigureBean.msgFontSize = sharedPreferences.getInt("msg_font_size", -1);
        readConfigureBean.screenOrientation = sharedPreferences.getInt("screen_orientation", 0);
        readConfigureBean.ttfPath = sharedPreferences.getString("ttf_path", "");
        // Falls back to "theme1", the same value reset writes and getChangeConfigure compares
        // against.
        readConfigureBean.useThemeName = sharedPreferences.getString("use_theme_name", "theme1");

        // Rebuilt on every call from the keys that saveSmartComposingBean writes.
        SmartComposingBean smartComposingBean = new SmartComposingBean();
        smartComposingBean.setEnable(sharedPreferences.getBoolean("composing_enable",true));
        smartComposingBean.setTwoBlankBeginParagraph(sharedPreferences.getBoolean("two_blank_begin_paragraph",true));
        smartComposingBean.setDeleteBlankLine(sharedPreferences.getBoolean("delete_blank_line",true));
        smartComposingBean.setBlankLineBetweenParagraph(sharedPreferences.getBoolean("blank_line_between_paragraph",false));
        smartComposingBean.setSmartParagraphAnalysis(sharedPreferences.getBoolean("smart_paragraph_analysis", false));
        smartComposingBean.setDeleteBlankInLine(sharedPreferences.getBoolean("delete_blank_in_line", false));
        readConfigureBean.smartComposingBean = smartComposingBean;

        // Both hint flags fall back to false, while reset writes true, so after a reset they read
        // true until cleared by saveShowHint or saveShowSelectHint.
        readConfigureBean.showHint = sharedPreferences.getBoolean("show_hint",false);
        readConfigureBean.showSelectHint = sharedPreferences.getBoolean("show_select_hint",false);

        return readConfigureBean;
    }

    public static boolean resetReadConfigureBean(Context context, SharedPreferences sharedPreferences) {
        // Overwrites every reading setting with its default in one commit and returns the commit
        // result. It leaves alone the current-theme keys (only use_theme_name is written), the
        // font name, the password, and the auto-open and cover flags.
        Resources resources = context.getResources();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("brightness", -1);
        editor.putInt("animate_mode", 4);

        // The side paddings are converted from dp to pixels for this screen and truncated to int:
        // 28dp gives 56 at density 2.0, 77 at 2.75 and 42 at 1.5.
        editor.putInt("left_padding", (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, resources.getDisplayMetrics()));
        editor.putInt("top_padding", (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, resources.getDisplayMetrics()));
        editor.putInt("right_padding", (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, resources.getDisplayMetrics()));
        // The bottom padding uses sp rather than dp, so it follows scaledDensity, which includes
        // the user's font scale; 30sp at density 3.0 and font scale 1.0 gives 90.
        editor.putInt("bottom_padding", (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, resources.getDisplayMetrics()));
        editor.putInt("line_space", 36);
        editor.putBoolean("keep_last_line", false);
        editor.putBoolean("show_underline", false);
        editor.putBoolean("full_screen", true);
        editor.putBoolean("fit_screen", false);
        editor.putBoolean("use_volume_key", true);
        editor.putInt("font_size", 18);
        editor.putInt("msg_font_size", 10);
        // Portrait is also the baseline that getChangeConfigure compares the orientation against.
        editor.putInt("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        editor.putString("ttf_path", "");
        editor.putString("use_theme_name", "theme1");
        // getReadConfigureBean does not read these two keys; getVerticlRead and getSubscribeNotify
        // do.
        editor.putBoolean("verticalread", false);
        editor.putBoolean("subscribeNotify",true);

        editor.putBoolean("composing_enable", true);
        editor.putBoolean("two_blank_begin_paragraph", true);
        editor.putBoolean("delete_blank_line", true);
        editor.putBoolean("blank_line_between_paragraph", true);
        editor.putBoolean("smart_paragraph_analysis", false);
        editor.putBoolean("delete_blank_in_line", false);

        // A reset turns both hints on.
        editor.putBoolean("show_hint", true);
        editor.putBoolean("show_select_hint", true);
        return editor.commit();
    }


    /**
     * Returns null when no custom theme was ever saved, which is detected by an empty name. Only
     * the fields that saveCustomThemeBean writes are read; a theme stored without title colors
     * keeps them as a new ThemeBean leaves them.
     */
    public static ThemeBean getCustomThemeBean(Context context){
        // Reads the separate custom-theme file, so the current theme in the settings file is never
        // affected.
        SharedPreferences sharedPreferences = context.getSharedPreferences(CUSTOM_THEME_PREFERENCES, Context.MODE_PRIVATE);
        ThemeBean themeBean=new ThemeBean();
        themeBean.name = sharedPreferences.getString("theme_name", "");
        themeBean.textColor = sharedPreferences.getInt("text_color", -1);
        themeBean.titlePicColor = sharedPreferences.getInt("text_pic", themeBean.titlePicColor);
        themeBean.titleTextColor = sharedPreferences.getInt("text_title", themeBean.titleTextColor);


        themeBean.bgColor = sharedPreferences.getInt("bg_color", -1);
        themeBean.bgImageTiled = sharedPreferences.getBoolean("bg_Image_tiled", true);
        themeBean.bgUsedImage = sharedPreferences.getBoolean("bg_used_image", true);
        themeBean.bgImageName = sharedPreferences.getString("bg_image_name", "");
        themeBean.shadowRadius = sharedPreferences.getFloat("shadow_radius", -1F);
        themeBean.shadowDx = sharedPreferences.getFloat("shadow_dx", -1F);
        themeBean.shadowDy = sharedPreferences.getFloat("shadow_dy", -1F);
        themeBean.shadowColor = sharedPreferences.getInt("shadow_color", -1);
        // All fields are read before the name check, and a null result discards them.
        if (TextUtils.isEmpty(themeBean.name)){
            return null;
        }
        return themeBean;
    }

    public static boolean saveCustomThemeBean(Context context, ThemeBean themeBean) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CUSTOM_THEME_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The name is always written as "custom", whatever the bean's own name is, so after any
        // successful save getCustomThemeBean returns a bean named "custom" instead of null.
        editor.putString("theme_name", "custom");
        editor.putInt("text_color", themeBean.textColor);
        editor.putInt("text_pic", themeBean.titlePicColor);
        editor.putInt("text_title", themeBean.titleTextColor);
        editor.putInt("bg_color", themeBean.bgColor);
        editor.putBoolean("bg_Image_tiled", themeBean.bgImageTiled);
        editor.putBoolean("bg_used_image", themeBean.bgUsedImage);
        editor.putString("bg_image_name", themeBean.bgImageName);
        editor.putFloat("shadow_radius", themeBean.shadowRadius);
        editor.putFloat("shadow_dx", themeBean.shadowDx);
        editor.putFloat("shadow_dy", themeBean.shadowDy);
        editor.putInt("shadow_color", themeBean.shadowColor);
        return editor.commit();

    }

    public static boolean getShowHint(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        // Falls back to true here, while getReadConfigureBean falls back to false for the same
        // key.
        return sharedPreferences.getBoolean("show_hint", true);
    }


    public static boolean getVerticlRead(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        // Reads the key that reset writes as false.
        return sharedPreferences.getBoolean("verticalread", false);
    }

    public static boolean saveVerticlRead(Context context, boolean verticalRead) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("verticalread", verticalRead);
        return editor.commit();
    }

    public static boolean getSubscribeNotify(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        // Falls back to false; reset writes true, so after a reset this returns true until it is
        // saved otherwise.
        return sharedPreferences.getBoolean("subscribeNotify", false);
    }

    public static boolean saveSubscribeNotify(Context context, boolean subscribeNotify) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("subscribeNotify", subscribeNotify);
        return editor.commit();
    }

    public static boolean saveShowHint(Context context, boolean isHint){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("show_hint", isHint);
        return editor.commit();
    }

    public static boolean saveShowSelectHint(Context context, boolean isHint){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("show_select_hint", isHint);
        return editor.commit();
    }

    public static String getChangeConfigure(Context context){
        // Lists settings that differ from a fixed baseline as "key=value;" pairs in a fixed order.
        // For example, with full_screen false, font_size 20 and everything else at baseline, the
        // result is "full_screen=false;font_size=20;".
        StringBuffer changeConfigure = new StringBuffer();
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
        // Boolean settings with a false baseline are reported only as "=true", and those with a
        // true baseline only as "=false".
        if(sharedPreferences.getBoolean("auto_open_last_book", false)){
            changeConfigure.append("auto_open_last_book").append("=").append(true).append(";");
        }
        if(sharedPreferences.getBoolean("auto_download_cover", false)){
            changeConfigure.append("auto_download_cover").append("=").append(true).append(";");
        }
        // A non-empty password is noted as set; its value never goes into the summary.
        String psw = sharedPreferences.getString("password", "");
        if(!psw.equals("")){
            changeConfigure.append("password").append("=").append(true).append(";");
        }
        int brightness = sharedPreferences.getInt("brightness", -1);
        // -1 is the unset brightness that reset writes, so only an explicitly set brightness is
        // reported, with its value.
        if(-1!=brightness){
            changeConfigure.append("brightness").append("=").append(brightness).append(";");
        }
        // Baseline 4 matches the animate mode reset writes, and a missing key also reads 4, so
        // neither case is reported.
        int animate_mode = sharedPreferences.getInt("animate_mode", 4);
        if(animate_mode!=4){
            changeConfigure.append("animate_mode").append("=").append(animate_mode).append(";");
        }
        if(sharedPreferences.getBoolean("keep_last_line", false)){
            changeConfigure.append("keep_last_line").append("=").append(true).append(";");
        }
        if(sharedPreferences.getBoolean("show_underline", false)){
            changeConfigure.append("show_underline").append("=").append(true).append(";");
        }
        // true != getBoolean(...) reduces to "the stored value is false", with a missing key
        // counting as true.
        if(true != sharedPreferences.getBoolean("full_screen", true)){
            changeConfigure.append("full_screen").append("=").append(false).append(";");
        }
        if(sharedPreferences.getBoolean("fit_screen", false)){
            changeConfigure.append("fit_screen").append("=").append(true).append(";");
        }
        if(true != sharedPreferences.getBoolean("use_volume_key",  true)){
            changeConfigure.append("use_volume_key").append("=").append(false).append(";");
        }
        // Baselines 18 and 10 match what reset writes, so a freshly reset configuration adds
        // nothing for the font sizes.
        int fontSize = sharedPreferences.getInt("font_size", 18);
        if(18!=fontSize){
            changeConfigure.append("font_size").append("=").append(fontSize).append(";");
        }
        int msgFontSize = sharedPreferences.getInt("msg_font_size", 10);
        if(10!=msgFontSize){
            changeConfigure.append("msg_font_size").append("=").append(msgFontSize).append(";");
        }
        int screen_orientation = sharedPreferences.getInt("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT!=screen_orientation){
            changeConfigure.append("screen_orientation").append("=").append(screen_orientation).append(";");
        }
        // The font path itself is included, not just a flag; it is read once for the test and
        // again for the append.
        if(!TextUtils.isEmpty(sharedPreferences.getString("ttf_path", ""))){
            changeConfigure.append("ttf_path").append("=").append(sharedPreferences.getString("ttf_path", "")).append(";");
        }
        // A night theme never reaches use_theme_name (see saveThemeBean), so this reports the last
        // non-night theme.
        String use_theme_name = sharedPreferences.getString("use_theme_name", "theme1");
        if(!use_theme_name.equals("theme1")){
            changeConfigure.append("use_theme_name").append("=").append(use_theme_name).append(";");
        }
        if(true != sharedPreferences.getBoolean("composing_enable", true)){
            changeConfigure.append("composing_enable").append("=").append(false).append(";");
        }
        if(true != sharedPreferences.getBoolean("two_blank_begin_paragraph", true)){
            changeConfigure.append("two_blank_begin_paragraph").append("=").append(false).append(";");
        }
        if(true != sharedPreferences.getBoolean("delete_blank_line", true)){
            changeConfigure.append("delete_blank_line").append("=").append(false).append(";");
        }
        // The baseline true matches what reset writes for this key.
        if(true != sharedPreferences.getBoolean("blank_line_between_paragraph", true)){
            changeConfigure.append("blank_line_between_paragraph").append("=").append(false).append(";");
        }
        if(sharedPreferences.getBoolean("smart_paragraph_analysis", false)){
            changeConfigure.append("smart_paragraph_analysis").append("=").append(true).append(";");
        }
        if(sharedPreferences.getBoolean("delete_blank_in_line", false)){
            changeConfigure.append("delete_blank_in_line").append("=").append(true).append(";");
        }
        // Returns an empty string when nothing differs from the baseline.
        return changeConfigure.toString();
    }
}
