/*
 * Eagerly created singleton with a private constructor, reached only through Instance(); it holds
 * no other state.
 */
package org.telnorix;

public class ChapterContentCacheManager {

    private static final ChapterContentCacheManager instance = new ChapterContentCacheManager();

    public static final ChapterContentCacheManager Instance() {
        return instance;
    }

    private ChapterContentCacheManager() {

    }

}
