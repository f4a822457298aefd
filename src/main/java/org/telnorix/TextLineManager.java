package org.telnorix;

import android.content.Context;

import java.util.ArrayList;

import org.telnorix.bean.SmartComposingBean;
import org.telnorix.bean.TextLineBean;
import org.telnorix.utils.Font;
import org.telnorix.utils.RandomFile;
import org.telnorix.utils.SplitString;
import org.telnorix.utils.StringUtil;

public class TextLineManager
{

    /**
     * 数据块的长度，8KB
     */
    private final int DATA_BLOCK_LENGTH = 8192;


    /**
     * Used for all encodings as the minimum trimmed block size in readBytes, and as the look-back
     * window when aligning a GBK jump position.
     */
    private final int GBK_PRELOAD_4K = 4096;

    public int BOM_LENGTH = 0;

    public TextHelper textHelper;

    public TextReader textReader;

    /**
     * Encoding code copied from the helper. The switches treat 1 as GBK, 2 as a two-byte unicode
     * form and 3 as UTF-8; any other value decodes to an empty string.
     */
    public int ENCODING = 3;

    public int FILE_LENGTH = 0;

    /**
     * True when the loaded blocks reach back to the text start (an offset at or below BOM_LENGTH),
     * so nothing earlier remains to load.
     */
    public boolean firstLineHasRead = true;

    /**
     * True when the loaded blocks reach FILE_LENGTH, so nothing later remains to load.
     */
    public boolean lastLineHasRead = true;

    public int topLineNum = 0;

    public int bottomLineNum = 0;

    /**
     * Only the worker started by finishJump is tracked here, so finishJump starts no second one
     * while it runs; the worker clears it when done.
     */
    private Thread laterBlockThread = null;

    private SplitString splitString;

    public TextLineManager(TextReader txtReader)
    {
        textReader = txtReader;
    }

    /**
     * 打开文件并读取文件长度、BOM长度和编码
     */
    public boolean setFile(Context context, String fileName, boolean isLocalBook)
    {
        // A null file means it could not be opened, and the manager keeps its previous helper and
        // sizes.
        RandomFile file = RandomFile.getRandomFile(fileName, isLocalBook);
        if (file == null)
        {
            return false;
        }
        // Names ending in umd keep whatever textHelper is already set; all others get a fresh
        // TxtHelper over the opened file.
        if (!fileName.endsWith("umd"))
        {
            textHelper = new TxtHelper(file);
            textHelper.isTxt = true;
        }
        boolean isOpened = textHelper.checkFile(context, fileName);
        // These three values drive every offset and decoding step later, so they must be set
        // before any block is read.
        FILE_LENGTH = textHelper.getFileLength();
        BOM_LENGTH = textHelper.BOM_LENGTH;
        ENCODING = textHelper.ENCODING;
        return isOpened;
    }

    /**
     * 设置文本分割器
     *
     * @param pageWidth
     *            文本显示宽度
     * @param font
     *            字体信息
     * @param smtCompBean
     *            智能排版设置，仅对TXT文件生效
     */
    public void setSplitString(int pageWidth, Font font, SmartComposingBean smtCompBean)
    {
        // Smart composing settings reach the splitter only for TXT input. ENCODING must already
        // have been set by setFile.
        if (textHelper.isTxt)
        {
            splitString = new SplitString(ENCODING, pageWidth, font, smtCompBean);
        }
        else
        {
            splitString = new SplitString(ENCODING, pageWidth, font, null);
        }
    }

    /**
     * Empties all three window slots without touching topLineNum, bottomLineNum or the read flags,
     * which setJumpPosition sets afresh.
     */
    public void reset()
    {
        /**
         * 重置内存中的数据块并不包括偏移位置
         */
        if (dataBlockArray[0] != null)
        {
            dataBlockArray[0].recycle();
            dataBlockArray[0] = null;
        }
        if (dataBlockArray[1] != null)
        {
            dataBlockArray[1].recycle();
            dataBlockArray[1] = null;
        }
        if (dataBlockArray[2] != null)
        {
            dataBlockArray[2].recycle();
            dataBlockArray[2] = null;
        }
        /**
         * 初始化垂直滚动距离
         */
        textReader.currentVerticalOffsetPX = 0;
    }

    /**
     * 判断滑动的距离是否已不在文本文件首行
     */
    public boolean isStartOutOfTxt(int startLineNum)
    {
        // Line numbers at or below topLineNum count as before the text only once the first block
        // reaches the text start; otherwise an earlier block can still be loaded.
        if (firstLineHasRead && startLineNum <= topLineNum)
        {
            return true;
        }
        return false;
    }

    public boolean isEndOutOfTxt(int startLineNum)
    {
        if (lastLineHasRead && startLineNum >= bottomLineNum)
        {
            return true;
        }
        return false;
    }

    /**
     * The bookmark checks use strict comparisons, so topLineNum itself and bottomLineNum itself
     * count as inside the text.
     */
    public boolean isBooMarkStartOutOfTxt(int startLineNum)
    {
        if (firstLineHasRead && startLineNum < topLineNum)
        {
            return true;
        }
        return false;
    }

    public boolean isBooMarkendOutOfTxt(int endLineNum)
    {
        if (lastLineHasRead && endLineNum > bottomLineNum)
        {
            return true;
        }
        return false;
    }

    /**
     * 用于存放被读到内存中的数据块
     *
     */
    private class DataBlock
    {
        // 数据块中分割出的文本行
        public ArrayList<TextLineBean> txtLineArray = new ArrayList<TextLineBean>();

        // 数据块的相对起始文本行号
        public int startLineNum;

        // 数据块的起始绝对偏移地址，包括免费的数据块
        public int startOffset;

        // 数据块的结束绝对偏移地址，包括免费的数据块
        public int endOffset;

        // 数据块的起始位置是否需要修复，前面的数据块为true，后面的为false
        public boolean needMakeSureStart;

        // 数据块的结束位置是否需要修复，前面的数据块为false，后面的为true
        public boolean needMakeSureEnd;

        /**
         * 判断由输入的文本行号对应的行是否属于这个数据块
         */
        public boolean inThisDataBlock(int currentLineNum)
        {
            if (currentLineNum >= startLineNum && currentLineNum < startLineNum + txtLineArray.size())
            {
                return true;
            }
            return false;
        }

        /**
         * Only the line list is cleared; the offsets stay, and the list is replaced anyway on the
         * next split.
         */
        public void recycle()
        {
            if (txtLineArray != null)
            {
                txtLineArray.clear();
            }
        }

        @Override
        public String toString()
        {
            return "DataBlock [startLineNum=" + startLineNum + ", startOffset=" + startOffset + ", endOffset=" + endOffset + ", needMakeSureStart=" + needMakeSureStart + ", needMakeSureEnd=" + needMakeSureEnd
                    + " txtLineArray.size=" + (txtLineArray == null ? 0 : txtLineArray.size()) + "]";
        }

    }

    /**
     * Slot 1 holds the block being read, slot 0 the one before it and slot 2 the one after.
     * Offsets are absolute byte positions with an exclusive end, and adjacent blocks share a
     * boundary offset.
     */
    private DataBlock[] dataBlockArray = new DataBlock[3];

    /**
     * @param currentLineNum
     *            需要获取的文本行号
     * @return 返回当前页需要绘制的文本行
     */
    public synchronized TextLineBean getTxtLineList(int currentLineNum)
    {
        // Any exception, such as a missing middle block, is printed and the method returns null,
        // as it does for a line in no loaded block.
        try
        {
            if (dataBlockArray[1] != null && dataBlockArray[1].inThisDataBlock(currentLineNum))
            {
                return dataBlockArray[1].txtLineArray.get(currentLineNum - dataBlockArray[1].startLineNum);
            }
            else if (dataBlockArray[2] != null && dataBlockArray[2].inThisDataBlock(currentLineNum))
            {
                // The first lineOfPage lines of the next block are served without shifting, so a
                // page straddling the boundary does not move the window.
                if (currentLineNum - dataBlockArray[2].startLineNum < textReader.lineOfPage)
                {
                    return dataBlockArray[2].txtLineArray.get(currentLineNum - dataBlockArray[2].startLineNum);
                }
                else
                {
                    // After the forward shift the old current block becomes the previous one, so
                    // if it starts past the BOM there is unloaded text before the window.
                    if (dataBlockArray[1].startOffset > BOM_LENGTH)
                    {
                        firstLineHasRead = false;
                    }
                    if (dataBlockArray[0] != null)
                    {
                        dataBlockArray[0].recycle();
                    }
                    dataBlockArray[0] = dataBlockArray[1];
                    dataBlockArray[1] = dataBlockArray[2];
                    dataBlockArray[2] = null;
                    TextLineBean textLineBean = dataBlockArray[1].txtLineArray.get(currentLineNum - dataBlockArray[1].startLineNum);
                    if (!lastLineHasRead)
                    {
                        // The next block is read on a new thread. Its synchronized
                        // getLaterDataBlock waits until this synchronized call returns, so the
                        // shift completes first.
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                getLaterDataBlock();
                            }
                        }).start();
                    }
                    return textLineBean;
                }
            }
            else if (dataBlockArray[0] != null && dataBlockArray[0].inThisDataBlock(currentLineNum))
            {
                // Mirror of the forward case: lines within a page of the current block's start are
                // served from the previous block without shifting.
                if (dataBlockArray[1].startLineNum - currentLineNum < textReader.lineOfPage)
                {
                    return dataBlockArray[0].txtLineArray.get(currentLineNum - dataBlockArray[0].startLineNum);
                }
                else
                {
                    // After the backward shift the old current block becomes slot 2; if it ends
                    // before FILE_LENGTH, text after the window is unloaded.
                    if (dataBlockArray[1].endOffset < FILE_LENGTH)
                    {
                        lastLineHasRead = false;
                    }
                    if (dataBlockArray[2] != null)
                    {
                        dataBlockArray[2].recycle();
                    }
                    dataBlockArray[2] = dataBlockArray[1];
                    dataBlockArray[1] = dataBlockArray[0];
                    dataBlockArray[0] = null;
                    TextLineBean textLineBean = dataBlockArray[1].txtLineArray.get(currentLineNum - dataBlockArray[1].startLineNum);
                    if (!firstLineHasRead)
                    {
                        // Unlike the forward case, the earlier block is read on this thread while
                        // the lock is held.
                        getPreviousDataBlock();
                    }
                    return textLineBean;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 上翻页时需要往前面的数据块读取第二页的数据
     */
    private void getPreviousDataBlock()
    {

        // The earlier block spans the 8 KB just before the current block. Its start is trimmed to
        // the first line break, dropping its partial first line, while its end is kept exact so it
        // meets the current block.
        if (dataBlockArray[1] != null && dataBlockArray[1].startOffset > BOM_LENGTH)
        {
            DataBlock mDataBlock = new DataBlock();
            mDataBlock.startOffset = dataBlockArray[1].startOffset - DATA_BLOCK_LENGTH;
            mDataBlock.needMakeSureStart = true;
            mDataBlock.endOffset = dataBlockArray[1].startOffset;
            mDataBlock.needMakeSureEnd = false;
            getSelectTxtLines(mDataBlock, true);

            /**
             * 使用保守的略过算法，防止多次解码混乱
             */
            if (dataBlockArray[1].startOffset == mDataBlock.endOffset)
            {

                // The block is kept only if its end still meets the current block's start.
                // readBytes may move offsets, and when they no longer meet, slot 0 is left as it
                // was.
                dataBlockArray[0] = mDataBlock;
                /**
                 * 如果发现被略过了，表明重新分配内存了，需要重新修改相对起始行号
                 */
                int startLineNum = dataBlockArray[1].startLineNum - dataBlockArray[0].txtLineArray.size();
                /**
                 * 如果开始行号小于最开始行号，表明跳转了，这时候就需要修改最小行号了。
                 */
                if (startLineNum < topLineNum)
                {
                    topLineNum = startLineNum;
                }
                dataBlockArray[0].startLineNum = startLineNum;
                if (dataBlockArray[0].startOffset <= BOM_LENGTH)
                {
                    firstLineHasRead = true;
                }
                else
                {
                    firstLineHasRead = false;
                }
            }
        }
        else
        {
            // No current block, or one already at the text start, means nothing lies before it.
            firstLineHasRead = true;
        }
    }

    /**
     * 下翻页时需要往后面的数据块读取第二页的数据，所以这里读取第三页的数据
     */
    private synchronized void getLaterDataBlock()
    {
        try
        {
            // May run on a worker thread; the lock keeps it from racing the window shifts in
            // getTxtLineList and another background read.
            if (dataBlockArray[1] != null && dataBlockArray[1].endOffset < FILE_LENGTH)
            {
                DataBlock mDataBlock = new DataBlock();
                mDataBlock.startOffset = dataBlockArray[1].endOffset;
                mDataBlock.needMakeSureStart = false;
                mDataBlock.endOffset = mDataBlock.startOffset + DATA_BLOCK_LENGTH;
                mDataBlock.needMakeSureEnd = true;

                getSelectTxtLines(mDataBlock, true);
                /**
                 * 使用保守的略过算法，防止多次解码混乱
                 */
                if (dataBlockArray[1] != null && dataBlockArray[1].endOffset == mDataBlock.startOffset)
                {
                    /**
                     * 更新读取的数据块相对起始行号
                     */
                    mDataBlock.startLineNum = dataBlockArray[1].startLineNum + dataBlockArray[1].txtLineArray.size();
                    dataBlockArray[2] = mDataBlock;
                    /**
                     * 更新最大读到的行号，因为这个时候可能还有第三页，所以这里更新相对最大行号时需要获取第三个数据块的结束行号
                     */
                    int endLineNum = dataBlockArray[2].startLineNum + dataBlockArray[2].txtLineArray.size();
                    if (endLineNum > bottomLineNum)
                    {
                        bottomLineNum = endLineNum;
                    }

                    if (dataBlockArray[2].endOffset >= FILE_LENGTH)
                    {
                        lastLineHasRead = true;
                    }
                    else
                    {
                        lastLineHasRead = false;
                    }
                }
            }
            else
            {
                // Reached when there is no current block or it already ends at FILE_LENGTH.
                lastLineHasRead = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private class SplitPosition
    {
        /**
         * -1 until getSplitPosition sets it. isNewLine is passed to the splitter as whether the
         * text starts on a fresh line.
         */
        public int position = -1;
        public boolean isNewLine = false;
    }

    /**
     * Discards the window and restarts numbering at 0 from the aligned position. The block starts
     * exactly there, with only its end trimmed to a line break. finishJump must be called
     * afterwards to load the neighbours.
     */
    public void setJumpPosition(int position)
    {
        reset();
        SplitPosition mSplitPosition = new SplitPosition();
        getSplitPosition(mSplitPosition, position);
        textHelper.jumpToPosition = mSplitPosition.position;
        // 读取当前页内容
        DataBlock mDataBlock = new DataBlock();
        mDataBlock.startOffset = mSplitPosition.position;
        mDataBlock.needMakeSureStart = false;
        mDataBlock.endOffset = mDataBlock.startOffset + DATA_BLOCK_LENGTH;
        mDataBlock.needMakeSureEnd = true;

        getSelectTxtLines(mDataBlock, mSplitPosition.isNewLine);
        dataBlockArray[1] = mDataBlock;
        dataBlockArray[1].startLineNum = 0;
        topLineNum = 0;
        bottomLineNum = dataBlockArray[1].txtLineArray.size();
        if (dataBlockArray[1].startOffset <= BOM_LENGTH)
        {
            firstLineHasRead = true;
        }
        else
        {
            firstLineHasRead = false;
        }
        if (dataBlockArray[1].endOffset >= FILE_LENGTH)
        {
            lastLineHasRead = true;
        }
        else
        {
            lastLineHasRead = false;
        }
    }

    public void finishJump()
    {
        // 读取其他页面（前面的或者后面的，对于UMD第一页或最后一页的同步，只需要读取后面或前面的内容即可）
        if (!firstLineHasRead)
        {
            // The earlier block is read only if slot 0 is empty or does not meet the current
            // block, so a repeated call does not reload it.
            if (dataBlockArray[0] == null || dataBlockArray[0].endOffset != dataBlockArray[1].startOffset)
            {
                getPreviousDataBlock();
            }
        }
        if (!lastLineHasRead && laterBlockThread == null)
        {
            // The same adjacency test for slot 2 keeps a repeated call from starting another read
            // of a block that is already in place.
            if (dataBlockArray[2] == null || dataBlockArray[1].endOffset != dataBlockArray[2].startOffset)
            {
                laterBlockThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getLaterDataBlock();
                        laterBlockThread = null;
                    }
                });
                laterBlockThread.start();
            }
        }
    }

    public void reSpliteCurrentString()
    {
        if (dataBlockArray[1] != null && dataBlockArray[1].txtLineArray != null && dataBlockArray[1].txtLineArray.size() > 0)
        {
            /**
             * dataBlock[1]一定是有数据也是真实数据，非免费搭的数据块，所以直接重新解析即可
             */
            boolean isStartNewLine = (dataBlockArray[1].txtLineArray.get(0).tabLength > 0);
            // Re-reads and re-splits the current block in place with its present offsets, for
            // example after the splitter changes. A first line with a positive tabLength is taken
            // to start a new line.
            getSelectTxtLines(dataBlockArray[1], isStartNewLine);

        }
    }

    /**
     * 将给定的数据块读取到内存，并解码分割
     */
    public synchronized void getSelectTxtLines(DataBlock mDataBlock, boolean isStartNewLine)
    {
        // Bytes come from readBytes, which may widen the block's offsets. They are then decoded
        // per ENCODING and split into lines positioned from the block's startOffset.
        byte b[] = readBytes(mDataBlock);
        String strLine = "";
        // 将byte字节转换成需要显示到界面上的文本
        switch (ENCODING)
        {
            case 1:
                strLine = StringUtil.gbkbytes2string(b);
                break;
            case 2:
                strLine = StringUtil.unicodebytes2string(b);
                break;
            case 3:
                strLine = StringUtil.utf8bytes2string(b);
                break;

            default:
                strLine = "";
                break;
        }

        try
        {
            mDataBlock.txtLineArray = splitString.splitString(mDataBlock.startOffset, strLine, isStartNewLine);
        }
        catch (NullPointerException e)
        {
            // A NullPointerException from the splitter, such as before setSplitString is called,
            // leaves the block's previous line list in place.
            e.printStackTrace();
        }
    }

    public byte[] readBytes(DataBlock mDataBlock)
    {
        // First attempt. The count limits how often a short block is widened.
        return readBytes(mDataBlock, 0);
    }

    public byte[] readBytes(DataBlock mDataBlock, int time)
    {
        /**
         * 根据文件总长度以及起始绝对位置调整数据块的结束绝对位置以及是否需要排除收尾的不完整行
         */
        if (mDataBlock.startOffset <= BOM_LENGTH)
        {
            // A start at or below the BOM is pinned to BOM_LENGTH and needs no trimming, being
            // already a line start. An end at or past FILE_LENGTH is pinned there and kept whole.
            mDataBlock.needMakeSureStart = false;
            mDataBlock.startOffset = BOM_LENGTH;
        }
        if (mDataBlock.endOffset >= FILE_LENGTH)
        {
            mDataBlock.needMakeSureEnd = false;
            mDataBlock.endOffset = FILE_LENGTH;
        }
        byte[] dataBlock = null;
        byte[] b = textHelper.getByte(mDataBlock.startOffset, mDataBlock.endOffset - mDataBlock.startOffset);

        if (b != null && b.length > 0)
        {
            int startNum = 0;
            int endNum = b.length - 1;
            if (mDataBlock.needMakeSureStart)
            {
                // Skips up to and including the first CR or LF, plus one more byte for the
                // two-byte encoding 2, so the block begins at a full line.
                for (; startNum < endNum; startNum++)
                {
                    if (b[startNum] == 0xD || b[startNum] == 0xA)
                    {
                        if (ENCODING == 2)
                        {
                            startNum += 1;
                        }
                        startNum += 1;
                        break;
                    }
                }
            }
            if (mDataBlock.needMakeSureEnd)
            {
                // Walks back to the last CR or LF and keeps it. For encoding 2 it steps forward
                // one byte to include the rest of that two-byte unit, or back one when the break
                // byte is the very last byte.
                for (; endNum > startNum; endNum--)
                {
                    if (b[endNum] == 0xA || b[endNum] == 0xD)
                    {
                        if (ENCODING == 2)
                        {
                            if (endNum < b.length - 1)
                            {
                                endNum += 1;
                            }
                            else
                            {
                                endNum -= 1;
                            }
                        }
                        break;
                    }
                }
            }
            // These are absolute file offsets of the trimmed range; trimmedEnd is exclusive.
            int trimmedStart = mDataBlock.startOffset + startNum;
            // Example: a read from 8192 to 16384 with its first break at index 30 and its last at
            // index 8000 gives startNum 31 and a trimmed range of 7970 bytes, from 8223 to 16193.
            int trimmedEnd = mDataBlock.startOffset + endNum + 1;
            // 当需要找无完整行时，如果找出来的内容不多，则增加数据量，并重新寻找行
            if (trimmedEnd - trimmedStart < GBK_PRELOAD_4K)
            {
                // When fewer than 4096 bytes remain, two cases apply. A block trimmed only at its
                // start, or one ending at FILE_LENGTH, is widened 8192 bytes backward. A block
                // trimmed at its end is widened 8192 bytes forward. Each retry re-reads the whole
                // wider range.
                if (!mDataBlock.needMakeSureEnd || mDataBlock.endOffset >= FILE_LENGTH)
                {
                    if (mDataBlock.needMakeSureStart && mDataBlock.startOffset > BOM_LENGTH)
                    {
                        // time counts retries, so at most two widenings happen, or three reads in
                        // all.
                        if (time < 2)
                        {
                            // 向前扩展一个数据块后重新读取
                            mDataBlock.startOffset -= DATA_BLOCK_LENGTH;
                            // The recursive call updates the block's offsets itself and returns
                            // the final bytes, so the copy below is skipped.
                            dataBlock = readBytes(mDataBlock, time + 1);
                        }
                        else
                        {
                            /**
                             ***************************************************************************
                             ****************发现连续N次没有结束符，就不再对应读内容进行操作********************
                             ***************************************************************************
                             */
                            startNum = 0;
                        }
                    }
                }
                else
                {
                    if (time < 2)
                    {
                        // 向后扩展一个数据块后重新读取
                        mDataBlock.endOffset += DATA_BLOCK_LENGTH;
                        dataBlock = readBytes(mDataBlock, time + 1);
                    }
                }
            }
            else
            {
                // With enough data, the block's offsets shrink to the trimmed range, giving 8223
                // and 16193 in the example above.
                mDataBlock.startOffset += startNum;
                mDataBlock.endOffset = mDataBlock.startOffset + (endNum - startNum + 1);
            }
            if (dataBlock == null)
            {
                // Without widening, the copy takes endOffset minus startOffset bytes from
                // startNum. After the retry limit in the backward case, startNum was reset to 0,
                // so the untrimmed bytes are kept.
                int length = mDataBlock.endOffset - mDataBlock.startOffset;
                dataBlock = new byte[length];
                System.arraycopy(b, startNum, dataBlock, 0, dataBlock.length);
            }
        }
        return dataBlock;
    }

    /**
     * Lets a caller share or replace the splitter; getSelectTxtLines uses whichever is set.
     */
    public void setSplitString(SplitString mSplitString)
    {
        splitString = mSplitString;
    }

    public SplitString getSplitString()
    {
        return splitString;
    }

    /**
     * 对于阅读器，其在某些特殊情况下，会出现一些问题(光标的位置、翻阅的页码不正确，所以这里我们要取出分割的真实位置)
     */
    private void getSplitPosition(SplitPosition mSplitPosition, int position)
    {
        /**
         * 首先对跳转位置进行修正，保证不会超过文件末尾
         */
        if (position >= FILE_LENGTH)
        {
            // A jump at or past the end is moved 300 bytes before it, then raised to at least
            // BOM_LENGTH. In a 200-byte file with a 3-byte BOM, 250 becomes -100 and then 3,
            // taking the first-page path.
            position = FILE_LENGTH - 300;
        }
        position = Math.max(position, BOM_LENGTH);

        if (position == BOM_LENGTH)
        {
            /**
             * 先看看显示是否会显示第一页，可以节省后面操作消耗的时间
             */
            mSplitPosition.position = BOM_LENGTH;
            mSplitPosition.isNewLine = true;
        }
        else
        {
            switch (ENCODING)
            {
                case 1:
                    // Up to 4096 bytes before the jump are examined, fewer near the start of the
                    // text.
                    int startPosition = Math.max(position - GBK_PRELOAD_4K, BOM_LENGTH);

                    // 读取跳转位置之前的数据，判断跳转位置是否落在双字节字符中间
                    byte[] beforeByte = textHelper.getByte(startPosition, position - startPosition);
                    if (beforeByte != null)
                    {
                        int startLength = beforeByte.length - 1;
                        // 从后往前跳过非ASCII字节
                        while (startLength >= 0 && beforeByte[startLength] <= 0)
                        {
                            // Bytes that are zero or negative as signed Java bytes, that is with
                            // the high bit set, are skipped from the end. startLength ends at the
                            // last positive byte, or at -1.
                            startLength--;
                        }
                        /**
                         * 如果最后一个字节就是\r或\n，说明这里确实是换行导致的，而不是当前的字符本身
                         */
                        if (startLength == beforeByte.length - 1 && (beforeByte[startLength] == 0xD || beforeByte[startLength] == 0xA))
                        {
                            // The jump counts as a new line only when the last byte before it is
                            // itself CR or LF.
                            mSplitPosition.isNewLine = true;
                        }
                        else
                        {
                            mSplitPosition.isNewLine = false;
                        }
                        /**
                         * 判断可能找到的中文字节数是不是正确的结尾，按照GBK双字节编码原理，可以用奇数偶数判断
                         */
                        int tailLength = beforeByte.length - startLength;
                        // tailLength is one more than the count of trailing high bytes. One
                        // trailing high byte gives 2, which is even, so the jump moves forward one
                        // byte past the second half of a split character. Two trailing high bytes
                        // give 3, which is odd and means a whole character, so the position stays.
                        if (tailLength / 2 * 2 == tailLength)
                        {
                            mSplitPosition.position = position + 1;
                        }
                        else
                        {
                            mSplitPosition.position = position;
                        }
                    }
                    else
                    {
                        mSplitPosition.isNewLine = false;
                        mSplitPosition.position = position;
                    }
                    break;
                case 2:
                    /**
                     * 首先判断跳转位置是否是偶数，否则变为偶数
                     */
                    position = Math.max(position, BOM_LENGTH);
                    // Odd offsets are rounded up, so 1001 becomes 1002, the start of a two-byte
                    // unit.
                    if (position != (position / 2 * 2))
                    {
                        position += 1;
                    }
                    mSplitPosition.isNewLine = false;
                    mSplitPosition.position = position;
                    int endPosition = mSplitPosition.position - 2;
                    if (endPosition <= BOM_LENGTH)
                    {
                        mSplitPosition.isNewLine = true;
                    }
                    else
                    {
                        /**
                         * 判断完成之后需要看光标之前的有没有换行
                         */
                        byte[] endByte = textHelper.getByte(endPosition, 2);
                        // The jump is marked as starting a new line when the first byte of the
                        // unit before it is LF, tab or space.
                        if (endByte != null && (endByte[0] == 0xA || endByte[0] == 0x09 || endByte[0] == 0x20))
                        {
                            mSplitPosition.isNewLine = true;
                        }
                    }
                    break;
                case 3:
                    // Reads at most 40 bytes from the jump and advances past leading bytes whose
                    // 0x40 bit is clear, stopping at the first byte with that bit set. If none is
                    // found, the position advances by all bytes read.
                    byte[] b = textHelper.getByte(position, 40);
                    if (b != null)
                    {
                        // 往后寻找开始符
                        int startNum = 0;
                        for (; startNum < b.length; startNum++)
                        {
                            int unsignedByte = (b[startNum] & 0xFF);
                            if ((unsignedByte & 0xBF) != unsignedByte)
                            {
                                break;
                            }
                        }
                        position += startNum;
                    }
                    mSplitPosition.isNewLine = false;
                    mSplitPosition.position = position;
                    int endPosition1 = mSplitPosition.position - 1;
                    if (endPosition1 <= BOM_LENGTH)
                    {
                        mSplitPosition.isNewLine = true;
                    }
                    else
                    {
                        /**
                         * 判断完成之后需要看光标之前的有没有换行
                         */
                        byte[] endByte = textHelper.getByte(endPosition1, 1);
                        // The jump is marked as a new line when the single byte before the
                        // adjusted position is LF, tab or space. A position at or below BOM_LENGTH
                        // plus one is always a new line.
                        if (endByte != null && (endByte[0] == 0xA || endByte[0] == 0x09 || endByte[0] == 0x20))
                        {
                            mSplitPosition.isNewLine = true;
                        }
                    }
                    break;

                default:
                    // Other encodings leave position at -1 and isNewLine false.
                    break;
            }
        }
    }

    /**
     * 界面关闭需要手动调用destroy函数释放内存
     */
    public void destroy()
    {
        // Releases the helper only; the window's blocks are left as they are.
        if (textHelper != null)
        {
            textHelper.destroy();
        }
    }

}
