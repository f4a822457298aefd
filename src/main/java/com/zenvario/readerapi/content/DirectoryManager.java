/*
 * Loads a book's table of contents (volumes holding chapters) from a per-book ".in" JSON file
 * under GlobalConstants.BOOK_PATH. It keeps parsed results in a soft-reference cache keyed by book
 * id. Public lookups check the cache first and read and parse the file only on a miss. A file that
 * is missing, empty or fails to parse ends in LocalDirectoryNotFoundException, and in the last two
 * cases the file is deleted first. A second soft-reference cache holds a flat list of [volumeId,
 * chapterId] pairs per book. Each map is guarded by synchronizing on the map itself, and entries
 * the garbage collector drops are simply reloaded on the next lookup.
 */
package com.zenvario.readerapi.content;

import android.content.Context;

import com.zenvario.reader.app.ReaderApp;
import com.zenvario.reader.constant.GlobalConstants;
import com.zenvario.readerapi.entity.Chapter;
import com.zenvario.readerapi.entity.Volume;
import com.zenvario.readerapi.exception.ErrorMsgException;
import com.zenvario.readerapi.exception.LocalDirectoryNotFoundException;
import com.zenvario.readerapi.util.FileUtils;
import com.zenvario.readerapi.util.StringUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class DirectoryManager {

    /**
     * Book id to a soft reference to the flat [volumeId, chapterId] pair list; every access in
     * this class synchronizes on this map.
     */
    private final HashMap<String, SoftReference<List<String[]>>> cacheDirectory = new HashMap();

    /**
     * Book id to a soft reference to the parsed volume list; a reference whose value has been
     * collected reads as a cache miss.
     */
    private final HashMap<String, SoftReference<List<Volume>>> cacheData = new HashMap();

    private final Context mContext;

    public DirectoryManager(Context context) {
        this.mContext = context;
    }

    /**
     * Concatenates each volume's chapters in order, so the result runs volume by volume; e.g.
     * volumes with 2 and 3 chapters give 5 entries, the first two from the first volume.
     */
    public List<Chapter> loadChaptersByBookId(String bookId)
            throws LocalDirectoryNotFoundException {

        List<Chapter> localChapterList = new ArrayList();

        List<Volume> volumes = loadDirectoryInVolumes(bookId);

        for (Volume volume : volumes) {
            localChapterList.addAll(volume.getChapterList());
        }

        return localChapterList;

    }

    public List<Volume> loadDirectoryInVolumes(String bookId)
            throws LocalDirectoryNotFoundException {

        // A null or empty id returns an empty list without touching the cache or the disk.
        if (StringUtil.isNullOrEmpty(bookId)) {
            return new ArrayList();
        }

        // Null here means either no entry or a collected reference; both cases fall through to
        // reading the file.
        List<Volume> volumeList = getContentCacheObjFromPrimaryCache(bookId);

        if (null != volumeList) {
            return volumeList;
        }

        return loadDirectoryFromLocalDirectoryFile(bookId);

    }


    private void removeContentCacheObjToPrimaryCache(String key) {
        if (StringUtil.isNullOrEmpty(key)) {
            return;
        }

        synchronized (cacheData) {
            cacheData.remove(key);
            return;
        }
    }


    /**
     * Null lists and empty keys are ignored; a later put for the same key replaces the earlier
     * entry.
     */
    private void addContentCacheObjToPrimaryCache(String key, List<Volume> value) {
        if ((null == value) || (StringUtil.isNullOrEmpty(key))) {
            return;
        }
        synchronized (cacheData) {
            cacheData.put(key, new SoftReference(value));
        }
    }

    /**
     * Returns null for an empty key, an absent key or a reference whose list has been collected.
     */
    private List<Volume> getContentCacheObjFromPrimaryCache(String key) {
        if (StringUtil.isNullOrEmpty(key)) {
            return null;
        }

        List<Volume> volumes = null;
        synchronized (cacheData) {
            SoftReference<List<Volume>> ref = cacheData.get(key);

            if (null != ref) {
                volumes = ref.get();
            }
            return volumes;
        }
    }


    private List<Volume> loadDirectoryFromLocalDirectoryFile
            (final String bookId)
            throws LocalDirectoryNotFoundException {

        // The file lives at BOOK_PATH/<bookId>/<bookId>.in; ifVolumesDirectoryExist and
        // saveJSONDirectory build the same path and must stay in step with it.
        String path = GlobalConstants.BOOK_PATH + "/" + bookId;
        String fName = bookId + ".in";

        if (!FileUtils.isFileExist(path, fName)) {
            throw new LocalDirectoryNotFoundException();
        }
        String content = FileUtils.readFiletoBuffer(path, fName);

        // An empty file is deleted, so later calls fail at the existence check instead of
        // rereading it.
        if (StringUtil.isNullOrEmpty(content)) {
            FileUtils.deleteFile(path, fName);
            throw new LocalDirectoryNotFoundException();
        }

        try {
            // A response whose error_code is not "0" parses to an empty list rather than an
            // exception, and that empty list is cached like any other result.
            final List<Volume> volumeList = JSONHandle.getJSONDirectory(bookId, content);

            addContentCacheObjToPrimaryCache(bookId, volumeList);

            return volumeList;
        } catch (JSONException e) {
            FileUtils.deleteFile(path, fName);
            throw new LocalDirectoryNotFoundException();
        } catch (
                ErrorMsgException e) {
            e.printStackTrace();

            FileUtils.deleteFile(path, fName);

            throw new LocalDirectoryNotFoundException();
        }
    }

    /**
     * Writes the JSON using the platform default charset to the path that
     * loadDirectoryFromLocalDirectoryFile reads.
     */
    private static void saveJSONDirectory(String bookId, String json) {
        File file = FileUtils.writeFromBuffer(GlobalConstants.BOOK_PATH
                + "/" + bookId, bookId + ".in", json.getBytes());
        if (null != file) {
            file.exists();
        }
    }

    /**
     * Checks only that the file exists on disk; neither its contents nor the cache are consulted.
     */
    public boolean ifVolumesDirectoryExist(String bookId) {
        String filePath = GlobalConstants.BOOK_PATH + "/" + bookId + "/"
                + bookId + ".in";
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    public void updateDirectoryById(String bookId)
            throws ErrorMsgException {

        List<Volume> list = new LinkedList();

        if (StringUtil.isNullOrEmpty(bookId)) {
            ReaderApp.getInstance().getBookInfoManager().setNeedUpdateDirectory(bookId, false);
        }
    }

    /**
     * The returned list is a fresh LinkedList that nothing adds to, so callers get an empty list;
     * the flag is cleared only for a null or empty id.
     */
    public List<Volume> myGetVolumesById(String bookId)
            throws ErrorMsgException {

        List<Volume> list = new LinkedList();

        if (StringUtil.isNullOrEmpty(bookId)) {
            ReaderApp.getInstance().getBookInfoManager().setNeedUpdateDirectory(bookId, false);
        }

        return list;
    }


    /**
     * Builds pairs in source order and stores them, replacing any earlier entry; a null source or
     * empty id returns null and stores nothing, while an empty source stores an empty list.
     */
    public List<String[]> addSimpleBookDirectoryToCache(String bookId, List<Chapter> source) {

        if ((null == source) || (source.size() < 0) || (StringUtil.isNullOrEmpty(bookId))) {
            return null;
        }

        List<String[]> list = new LinkedList();
        for (Chapter chapter : source) {
            list.add(new String[]{chapter.getVolumeId(), chapter.getId()});
        }

        SoftReference<List<String[]>> ref = new SoftReference<List<String[]>>(list);

        removeSimpleBookDirectory(bookId);

        synchronized (cacheDirectory) {
            cacheDirectory.put(bookId, ref);
        }

        return list;
    }

    /**
     * On a hit the stored list object itself is returned, so changes made by a caller show up in
     * the cache; on a miss the chapters are loaded through the volume cache or the file, which can
     * throw LocalDirectoryNotFoundException.
     */
    public List<String[]> getSimpleDircetory(String bookId)
            throws ErrorMsgException, LocalDirectoryNotFoundException {

        List<String[]> list = null;
        synchronized (cacheDirectory) {
            SoftReference<List<String[]>> ref = cacheDirectory.get(bookId);

            if (ref != null) {
                list = ref.get();
            } else {
                list = null;
            }
        }
        // The lookup and the rebuild take the lock separately, so concurrent misses may each build
        // a list, and the later put replaces the earlier one.
        if (list == null) {
            list = addSimpleBookDirectoryToCache(bookId, loadChaptersByBookId(bookId));

        }

        return list;
    }


    public void removeSimpleBookDirectory(String bookId) {

        synchronized (cacheDirectory) {
            cacheDirectory.remove(bookId);
        }
    }


    /**
     * Locks this manager, not the two maps that the other methods lock.
     */
    public synchronized void clear() {
        this.cacheDirectory.clear();
        this.cacheData.clear();
    }
}
