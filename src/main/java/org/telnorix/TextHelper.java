package org.telnorix;

import android.content.Context;

/**
 * File access for one book format. checkFile fills in the start position, BOM length and
 * encoding; getByte reads raw bytes at an absolute offset.
 */
public abstract class TextHelper {

    /**
     * 打开时跳转到的字节位置
     */
    public int jumpToPosition = 0;

    /**
     * 文件头(BOM)长度
     */
    public int BOM_LENGTH = 0;

    /**
     * 编码: 1 GBK, 2 UTF-16LE, 3 UTF-8
     */
    public int ENCODING = 1;

    /**
     * true for TXT files, whose lines use the smart composing settings
     */
    public boolean isTxt = false;

    public abstract boolean checkFile(Context mContext, String path);

    public abstract int getFileLength();

    public abstract byte[] getByte(int p, int readByteLength);

    public abstract void destroy();
}
