package org.telnorix.bean;

/**
 * A downloadable font: its name (the file is PathHolder.FONT + name + ".ttf"), where to fetch it,
 * and its state in the font list.
 */
public class Font {

    public enum FontDownState {
        NODOWNLOAD,   // 未下载
        HASDOWNLAOD,  // 已下载
        CHECKED,      // 已下载并选中
        NOCHECK       // 已下载未选中
    }

    private String name;
    private String url;
    private FontDownState desc;

    public Font(String name, String url, FontDownState desc) {
        this.name = name;
        this.url = url;
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public FontDownState getDesc() {
        return desc;
    }

    public void setDesc(FontDownState desc) {
        this.desc = desc;
    }
}
