/*
 * Holds the reader's display settings as public mutable fields with their starting values,
 * alongside four preference key strings, and derives a font's display name from its file path.
 */
package org.telnorix.bean;

import android.text.TextUtils;

public class ReadConfigureBean {

    public boolean readerViewCompact = false;
    public boolean fullScreen = true;
    public boolean keepLastLine = false;
    public boolean fitScreen = true;
    public int leftPadding = 10;
    public int topPadding = 10;
    public int rightPadding = 10;
    public int bottomPadding = 10;
    public int lineSpace = 38;
    public int fontSize = 20;
    public int msgFontSize = 20;
    public boolean showUnderline = false;
    public boolean showHint = true;
    public boolean showSelectHint = true;
    public int screenOrientation = 1;
    public int brightness = 0;
    public String ttfPath = "";
    public boolean useVolumeKey = true;  // 使用音量键
    public int animateMode = 2;

    public SmartComposingBean smartComposingBean = null;
    public ThemeBean currentTheme = null;
    public String useThemeName = "";   // 主题的名称

    public static final String subscribeNotifySwitch = "subscribeNotifySwitch";
    public static final String voicectransSwitch = "voicectransSwitch";
    public static final String fullscreenSwitch = "fullscreenSwitch";
    public static final String verticalreadSwitch = "verticalreadSwitch";


    public String getTTFName() {
        if (!TextUtils.isEmpty(ttfPath)) {
            // The name is the text between the last slash and the last dot: for "/fonts/kai.ttf"
            // start is 7 and end is 10, giving "kai". A path with no slash, no dot, or a dot
            // before the last slash yields an empty string.
            int start = ttfPath.lastIndexOf("/") + 1;
            int end = ttfPath.lastIndexOf(".");
            if (start > 0 && end > 0 && end > start) {
                return ttfPath.substring(start, end);
            }
        }
        return "";
    }
}
