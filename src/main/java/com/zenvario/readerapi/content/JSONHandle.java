/*
 * Static helpers that turn server JSON into reader entities. getJSONDirectory builds Volume
 * objects, each filled with Chapter objects carrying the given book id and their volume's id and
 * name, but only when error_code is "0". getNewChapters reads per-book new-chapter counts from a
 * "data" array and reports any failure as ErrorMsgException. The private getters return a fixed
 * default for a missing or JSON-null key instead of throwing.
 */
package com.zenvario.readerapi.content;

import com.zenvario.readerapi.entity.Chapter;
import com.zenvario.readerapi.entity.Volume;
import com.zenvario.readerapi.exception.ErrorMsgException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHandle {


    private static ArrayList<Object> addLists, addChangeLists, addNoteLists, addLineLists, addRecomLists, addOldSpecialLists, addRandomLists, addBannerLists, addFooterLists;

    private static JSONObject currentJsonObject;

    private static String contentStr;

    private static int mSize;

    private static int delCount;

    private static String nickNameNew;

    private String nickName;

    /**
     * org.json's isNull is true both for an absent key and for JSON null, so either gives false.
     */
    private static boolean getBoolean(JSONObject jo, String key)
            throws JSONException {
        return jo.isNull(key) ? false : jo.getBoolean(key);
    }

    /**
     * Defaults to 2, not 0, for a missing or null key; the three-argument overload lets callers
     * choose the default.
     */
    private static int getInt(JSONObject jo, String key)
            throws JSONException {
        return jo.isNull(key) ? 2 : jo.getInt(key);
    }

    private static int getInt(JSONObject jo, String key, int defaultValue)
            throws JSONException {
        return jo.isNull(key) ? defaultValue : jo.getInt(key);
    }

    private static long getLong(JSONObject jo, String key)
            throws JSONException {
        return jo.isNull(key) ? 0L : jo.getLong(key);
    }

    private static double getDouble(JSONObject jo, String key)
            throws JSONException {
        return jo.isNull(key) ? 0.0D : jo.getDouble(key);
    }

    private static String getString(JSONObject jo, String key)
            throws JSONException {
        // A missing or null key gives "", so the equals checks on error_code never see null.
        return jo.isNull(key) ? "" : jo.getString(key);
    }

    public static List<Volume> getJSONDirectory(String bookId, String content) throws JSONException, ErrorMsgException {
        Volume volume = null;
        Chapter chapter = null;
        JSONObject chapterJobject = null;
        JSONObject jobject = null;
        JSONArray jsonvolume = null;
        JSONArray jsonchapter = null;
        List<Volume> volumes = new ArrayList();
        jobject = new JSONObject(content);
        // A missing error_code gives "", which fails the "0" check and yields an empty list
        // instead of an exception.
        String error_code = getString(jobject, "error_code");

        if (error_code.equals("0")) {
            // getJSONArray throws JSONException when volumeList is absent or not an array, so the
            // whole parse fails and DirectoryManager deletes the file.
            jsonvolume = jobject.getJSONArray("volumeList");
            if (jsonvolume != null) {
                for (int i = 0; i < jsonvolume.length(); i++) {
                    volume = new Volume();
                    // Reuses jobject for the current volume; the top-level object is not needed
                    // after this point.
                    jobject = jsonvolume.getJSONObject(i);
                    volume.setId(getString(jobject, "id"));
                    volume.setName(getString(jobject, "name"));
                    volume.setBookId(bookId);
                    volumes.add(volume);

                    jsonchapter = jobject.getJSONArray("chapterList");
                    if (jsonchapter != null) {
                        for (int j = 0; j < jsonchapter.length(); j++) {
                            chapter = new Chapter();
                            chapterJobject = jsonchapter.getJSONObject(j);
                            chapter.setId(getString(chapterJobject, "id"));

                            chapter.setBookId(bookId);
                            chapter.setName(getString(chapterJobject, "name"));
                            chapter.setChapterPrice(getString(chapterJobject, "chapterPrice"));
                            chapter.setWordCount(getString(chapterJobject, "wordCount"));
                            chapter.setIsFree(getString(chapterJobject, "isFree"));
                            // Copying the volume's id and name onto each chapter lets a chapter
                            // alone produce the [volumeId, chapterId] pairs built elsewhere.
                            chapter.setVolumeId(volume.getId());
                            chapter.setVolumeName(volume.getName());
                            chapter.setIsVIP(getString(chapterJobject, "isVip"));
                            chapter.setChapterSubStatu(getString(chapterJobject, "isSub"));
                            try {
                                // A missing, empty or non-numeric date makes parseLong throw; the
                                // exception is swallowed and setLastUpdateDate is simply not
                                // called.
                                chapter.setLastUpdateDate(Long.parseLong(getString(chapterJobject, "lastUpdateDate")));
                            } catch (Exception e) {
                            }


                            volume.addChapter(chapter);
                        }
                    }

                }

            }
        }
        return volumes;
    }

    public static class GetChapterCountResponeMsg {
        final String bookId;
        final int count;

        public GetChapterCountResponeMsg(String bookId, int count) {
            this.bookId = bookId;
            this.count = count;
        }
    }

    /**
     * A non-"0" error_code throws with the server's error_msg, or "" if it is absent; malformed
     * JSON or a missing data array throws with a fixed message.
     */
    public static List<GetChapterCountResponeMsg> getNewChapters(String content) throws ErrorMsgException {
        JSONObject jobject = null;
        JSONArray arr = null;

        try {
            jobject = new JSONObject(content);
            String error_code = getString(jobject, "error_code");

            if (!error_code.equals("0")) {

                throw new ErrorMsgException(getString(jobject, "error_msg"));

            }

            arr = jobject.getJSONArray("data");

            List<JSONHandle.GetChapterCountResponeMsg> rList = new ArrayList();
            for (int i = 0; i < arr.length(); i++) {
                jobject = arr.getJSONObject(i);
                String bookId = getString(jobject, "bookId");
                String countStr = getString(jobject, "count");
                int count = 0;
                try {
                    // An unparsable count stays 0; e.g. "7" gives 7 and "" gives 0, so one bad
                    // entry does not fail the whole list.
                    count = Integer.parseInt(countStr);
                } catch (Exception e) {
                }

                rList.add(new GetChapterCountResponeMsg(bookId, count));
            }

            return rList;

        } catch (JSONException e) {
            e.printStackTrace();

            throw new ErrorMsgException("数据格式错误");
        }
    }
}
