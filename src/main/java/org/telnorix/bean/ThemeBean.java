/*
 * Holds a reading theme's colors, background image choice and text shadow, and moves it between
 * three forms: a JSON object string through serialize and deserialize, a JSON array asset listing
 * the built-in themes, and field-by-field copies through setThemeBean. getAllThemes builds the
 * built-in list and appends the custom theme kept in shared preferences. equals and hashCode agree
 * on the same fields, which leave out the two title colors.
 */
package org.telnorix.bean;

import android.content.Context;
import android.graphics.Color;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;
import org.telnorix.data.SharedPreferenceHelper;

public class ThemeBean {
    public static final String NAME = "name";
    public static final String TEXT_COLOR = "textColor";
    public static final String TITLE_PIC_COLOR = "titlePicColor";
    public static final String TITLE_TEXT_COLOR = "titleTextColor";
    public static final String BG_COLOR = "bgColor";
    public static final String BG_USED_IMEGE = "bgUseImage";
    public static final String BG_IMEGE = "bgImage";
    public static final String BG_IMAGE_TILED = "bgImageTiled";
    public static final String SHADOW_RADIUS = "shadowRadius";
    public static final String SHADOW_DX = "shadowDx";
    public static final String SHADOW_DY = "shadowDy";
    public static final String SHADOW_COLOR = "shadowColor";

    // 默认的主题名称
    public static final String DEFAULT_THEME_NAME = "theme1";
    public static final String NIGHT_THEME_NAME = "night";
    public static final String CUSTOM_THEME_NAME = "custom";
    /**
     * Field defaults apply to new ThemeBean(); deserialize falls back to different values for
     * missing keys.
     */
    public String name = "new profile";
    public int textColor = 0xff666666;            // 字体
    public int titlePicColor = 0xff666666;       //标题图片背景
    public int titleTextColor = 0xff666666;       // 标题的字体颜色
    public int bgColor = 0xffcccccc;               // 背景
    public boolean bgUsedImage = true;            // 是否使用背景图片
    public String bgImageName = "";
    public boolean bgImageTiled = true;           // 背景图片是否平铺
    public float shadowRadius = 0;
    public float shadowDx = 0;
    public float shadowDy = 0;
    public int shadowColor = 0xff666666;

    /**
     * This copies every field from theme, which must not be null.
     */
    public void setThemeBean(ThemeBean theme) {
		this.name = theme.name;
		this.textColor = theme.textColor;
		this.titlePicColor = theme.titlePicColor;
		this.titleTextColor = theme.titleTextColor;
		this.bgColor = theme.bgColor;
		this.bgUsedImage = theme.bgUsedImage;
		this.bgImageName = theme.bgImageName;
		this.bgImageTiled = theme.bgImageTiled;
		this.shadowRadius = theme.shadowRadius;
		this.shadowDx = theme.shadowDx;
		this.shadowDy = theme.shadowDy;
		this.shadowColor = theme.shadowColor;
	}
    
    /**
     * Any exception while parsing returns a default ThemeBean rather than null, so callers cannot
     * tell a broken string from a fresh theme.
     */
    public static ThemeBean deserialize(String data) {
        // 从Json中加载主题
        try {
            ThemeBean bean = new ThemeBean();
            JSONTokener jsonParser = new JSONTokener(data);
            JSONObject objs = new JSONObject(jsonParser);

            bean.name = objs.optString(NAME);
            // Missing colors fall back to 0xffcccccc for text and title colors and 0xff666666 for
            // the background, the reverse of the field defaults.
            bean.textColor = objs.optInt(TEXT_COLOR, 0xffcccccc);
            bean.titlePicColor = objs.optInt(TITLE_PIC_COLOR, 0xffcccccc);
            bean.titleTextColor = objs.optInt(TITLE_TEXT_COLOR, 0xffcccccc);
            bean.bgColor = objs.optInt(BG_COLOR, 0xff666666);
            // optBoolean yields false for a missing key, unlike the true field defaults for
            // bgUsedImage and bgImageTiled.
            bean.bgUsedImage = objs.optBoolean(BG_USED_IMEGE);
            bean.bgImageName = objs.optString(BG_IMEGE);
            bean.bgImageTiled = objs.optBoolean(BG_IMAGE_TILED);
            bean.shadowRadius = (float) objs.optDouble(SHADOW_RADIUS, 0);
            // optDouble without a fallback yields NaN for a missing key, so a theme lacking
            // shadowDx or shadowDy deserializes with NaN there.
            bean.shadowDx = (float) objs.optDouble(SHADOW_DX);
            bean.shadowDy = (float) objs.optDouble(SHADOW_DY);
            // A missing shadow color becomes 0, not the field default.
            bean.shadowColor = objs.optInt(SHADOW_COLOR);

            return bean;
        } catch (Exception ex) {
            return new ThemeBean();
        }

    }

    /**
     * JSONStringer rejects NaN and infinite values, so a NaN shadowDx or shadowDy makes this
     * method return null.
     */
    public String serialize() {
        try {
            JSONStringer json = new JSONStringer();
            json.object();
            json.key(NAME).value(name);
            json.key(TEXT_COLOR).value(textColor);
            json.key(TITLE_PIC_COLOR).value(titlePicColor);
            json.key(TITLE_TEXT_COLOR).value(titleTextColor);
            json.key(BG_COLOR).value(bgColor);
            json.key(BG_USED_IMEGE).value(bgUsedImage);
            json.key(BG_IMEGE).value(bgImageName);
            json.key(BG_IMAGE_TILED).value(bgImageTiled);
            // The float shadow values go out as JSON numbers that deserialize reads back with
            // optDouble, while the colors go out as plain ints, not the "#" strings used by the
            // asset.
            json.key(SHADOW_RADIUS).value(shadowRadius);
            json.key(SHADOW_DX).value(shadowDx);
            json.key(SHADOW_DY).value(shadowDy);
            json.key(SHADOW_COLOR).value(shadowColor);
            json.endObject();
            return json.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Reads the asset theme.txt as a JSON array of theme objects whose colors are strings for
     * Color.parseColor, such as "#ff666666", and whose shadow values are integers.
     */
    public static ArrayList<ThemeBean> getAllThemes(Context mContext, boolean hasNight) {
        ArrayList<ThemeBean> themeBeanList = null;
        try {
            InputStream input = mContext.getAssets().open("theme.txt");
            byte[] buf = new byte[input.available()];
            input.read(buf);
            input.close();
            String jsonstr = new String(buf);
            JSONArray objs = new JSONArray(jsonstr);
            themeBeanList = new ArrayList<ThemeBean>(objs.length());

            int size = objs.length();
            // Without night mode the last array entry is skipped, so which theme is dropped
            // depends only on its position in the file.
            if (!hasNight) {
                // 无夜间模式
                size = size - 1;
            }

            for (int i = 0; i < size; i++) {
                JSONObject obj = (JSONObject) objs.get(i);
                ThemeBean bean = new ThemeBean();
                // Unlike deserialize, every key is required here: getString and getBoolean throw
                // on a missing key, ending the whole load.
                bean.name = obj.getString(NAME);
                bean.textColor = Color.parseColor(obj.getString(TEXT_COLOR));
                bean.titlePicColor = Color.parseColor(obj.getString(TITLE_PIC_COLOR));
                bean.titleTextColor = Color.parseColor(obj.getString(TITLE_TEXT_COLOR));
                bean.bgColor = Color.parseColor(obj.getString(BG_COLOR));
                bean.bgUsedImage = obj.getBoolean(BG_USED_IMEGE);
                bean.bgImageName = obj.getString(BG_IMEGE);
                bean.bgImageTiled = obj.getBoolean(BG_IMAGE_TILED);
                // getInt accepts numbers or numeric strings and truncates a fractional value, so
                // shadows from the asset are whole numbers.
                bean.shadowRadius = obj.getInt(SHADOW_RADIUS);
                bean.shadowDx = obj.getInt(SHADOW_DX);
                bean.shadowDy = obj.getInt(SHADOW_DY);
                bean.shadowColor = Color.parseColor(obj.getString(SHADOW_COLOR));
                themeBeanList.add(bean);
            }

            //自定义的
            ThemeBean customTheme = SharedPreferenceHelper.getCustomThemeBean(mContext);
            // The custom theme is appended after the built-in ones and only when
            // SharedPreferenceHelper returns one.
            if (customTheme != null) {
                themeBeanList.add(customTheme);
            }
        } catch (Exception ex) {
            // Any failure is swallowed: an error before the list exists returns null, and one
            // partway through the loop returns the themes read so far without the custom theme.
            ex.printStackTrace();
        }

        return themeBeanList;
    }

    /**
     * Combines exactly the fields equals checks, so themes differing only in title colors share a
     * hash and compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + bgColor;
        result = prime * result + ((bgImageName == null) ? 0 : bgImageName.hashCode());
        result = prime * result + (bgImageTiled ? 1231 : 1237);
        result = prime * result + (bgUsedImage ? 1231 : 1237);
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + shadowColor;
        result = prime * result + Float.floatToIntBits(shadowDx);
        result = prime * result + Float.floatToIntBits(shadowDy);
        result = prime * result + Float.floatToIntBits(shadowRadius);
        result = prime * result + textColor;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ThemeBean other = (ThemeBean) obj;
        if (bgColor != other.bgColor)
            return false;
        if (bgImageName == null) {
            if (other.bgImageName != null)
                return false;
        } else if (!bgImageName.equals(other.bgImageName))
            return false;
        if (bgImageTiled != other.bgImageTiled)
            return false;
        if (bgUsedImage != other.bgUsedImage)
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (shadowColor != other.shadowColor)
            return false;
        // floatToIntBits makes NaN equal to NaN and tells 0.0 from -0.0, matching hashCode.
        if (Float.floatToIntBits(shadowDx) != Float.floatToIntBits(other.shadowDx))
            return false;
        if (Float.floatToIntBits(shadowDy) != Float.floatToIntBits(other.shadowDy))
            return false;
        if (Float.floatToIntBits(shadowRadius) != Float.floatToIntBits(other.shadowRadius))
            return false;
        if (textColor != other.textColor)
            return false;
        return true;
    }

}
