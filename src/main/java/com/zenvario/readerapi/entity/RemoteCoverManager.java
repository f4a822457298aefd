/*
 * Downloads cover images over HTTP on a small thread pool, decodes them into Android bitmaps, and
 * delivers results through an ImageCallback posted to the handler's thread. loadBitmap checks a
 * synchronized map of soft references first and stores each successful load there, so the garbage
 * collector may drop cached bitmaps under memory pressure and force a reload. getImage fetches the
 * bytes with a GET request, readStream drains the response, and banlanceBitmapMap decodes and
 * optionally rescales them.
 */
package com.zenvario.readerapi.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteCoverManager
{// 图片缓存
    public Map<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
    // 使用软引用来保存图片的缓存
    public Map<String, SoftReference<Bitmap>> softCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    // 默认宽度
    static final int mWidth = 200;
    // 默认高度
    static final int mHeight = 100;
    // 封面地址前缀
    static final String COVER_URL = "";
    /**
     * Three worker threads, so at most three downloads run at once and further requests wait in
     * the pool's queue.
     */
    private final ExecutorService executorService = Executors
            .newFixedThreadPool(3);
    /**
     * Created with no Looper argument, so callbacks run on the thread that constructed this
     * manager; that thread must have a Looper or construction throws.
     */
    private final Handler handler = new Handler();

    public RemoteCoverManager()
    {
        super();
    }

    public interface ImageCallback
    {
        public void imageLoaded(Bitmap b, String path);
    }

    /**
     * Returns the cached bitmap at once when its soft reference is still live. Otherwise it
     * returns null, starts a background load, and later calls back on the handler thread only if
     * the load succeeded. Repeated calls for one URL before the first finishes each start their
     * own download.
     */
    public Bitmap loadBitmap(Context c, final BannerBook book,
            final ImageCallback callback, final int width, final int height)
    {
        final String key = book.imgUrl;
        mContext = c;
        if (softCache.containsKey(key))
        {
            SoftReference<Bitmap> sr = softCache.get(key);
            Bitmap bitmap = sr.get();
            if (bitmap != null)
            {
                return bitmap;
            }
        }

        executorService.submit(new Runnable()
        {
            public void run()
            {
                try
                {

                    final Bitmap mbitmap = banlanceBitmapMap(book.imgUrl, width,
                            height);
                    if (mbitmap != null)
                    {
                        softCache.put(key, new SoftReference<Bitmap>(mbitmap));

                    }
                    if (mbitmap != null)// 加载成功才回调
                    {
                        handler.post(new Runnable()
                        {
                            public void run()
                            {
                                callback.imageLoaded(mbitmap, book.imgUrl);
                            }
                        });

                    }
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
            }
        });
        return null;
    }

    /**
     * Takes the same background path but neither reads nor fills softCache, so every call
     * downloads again.
     */
    public Bitmap loadBitmapSingle(Context c, final String key,
            final ImageCallback callback, final int width, final int height)
    {
        mContext = c;
        executorService.submit(new Runnable()
        {
            public void run()
            {
                try
                {

                    final Bitmap mbitmap = banlanceBitmapMap(key, width, height);
                    if (mbitmap != null)
                    {
                        handler.post(new Runnable()
                        {
                            public void run()
                            {
                                callback.imageLoaded(mbitmap, key);
                            }
                        });

                    }
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
            }
        });
        return null;
    }

    /**
     * Any failure in download, decoding or scaling ends in the catch and returns null. The result
     * is scaled to exactly width by height only when both are positive, so passing 0 and 100 keeps
     * the decoded size.
     */
    public Bitmap banlanceBitmapMap(String imgUrl, int width, int height)
    {
        Bitmap bitmap = null;

        try
        {
            byte[] img = getImage(imgUrl);

            bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
            if (width > 0 && height > 0)
            {
                // 设置为固定大小
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height,
                        true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 获取远程图片
     * 
     * @return byte[]
     * @throws Exception
     */
    public static byte[] getImage(String path) throws Exception
    {
        // 网络路径判断
        if ((!(path.contains("")) && (!path.contains(""))))
        {
            path = COVER_URL + path;
        }
        URL url = new URL(path);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // 设置连接的类型
        conn.setRequestMethod("GET");
        // 设置读取超时时间
        conn.setReadTimeout(6000);
        // Only an HTTP 200 response returns bytes; any other status returns null, which
        // banlanceBitmapMap turns into a null bitmap through its catch.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
            InputStream inputStream = conn.getInputStream();
            byte[] bt = readStream(inputStream);
            inputStream.close();
            return bt;
        }
        return null;
    }

    /**
     * 将输入流读取为字节数组
     * 
     * @param inputStream
     * @return byte[]
     * @throws Exception
     */
    public static byte[] readStream(InputStream inputStream) throws Exception
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Copies 1024 bytes at a time until read returns -1, then closes the stream it was given.
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1)
        {
            outputStream.write(buffer, 0, len);
        }
        outputStream.close();
        inputStream.close();
        return outputStream.toByteArray();
    }

    public void clearSoftReference(String strUrl)
    {
        // Drops the entry so that the next loadBitmap for that URL downloads the image again.
        softCache.remove(strUrl);
    }

    private Context mContext;

}
