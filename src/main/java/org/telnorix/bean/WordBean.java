package org.telnorix.bean;

/**
 * One word of a laid-out line and where it is drawn.
 */
public class WordBean {
    // 字
    public String word;
    // 横坐标
    public float xOffset;
    // 字宽
    public float wordWidth;

    public WordBean() {
    }
}
