/*
 * Loads the native searchsdcard library when the class initialises, then passes a start path and
 * an extension list to the native getAllBooks. The native code reports each found file through the
 * FileSearchInterface callback. A listener must be set first; without one, getBooks does nothing.
 */
package com.zenvario.readerapi.entity;

/**
 * jni searchSD bridge
 * 
 */
public class SearchLocalBooks
{
    public static String[] arryKind = { "txt", "epub" };

    // 储存所有图片路径的字符串
    String allPictureString = "";
    FileSearchInterface fileSearchInterface = null;

    static
    {
        // If the library cannot be loaded, class initialisation fails with UnsatisfiedLinkError,
        // so even constructing the object throws.
        System.loadLibrary("searchsdcard");
    }

    public SearchLocalBooks()
    {
    }
    public interface FileSearchInterface {
    public void fetchFile(String path);
    }
    public void setFileSearchInterface(FileSearchInterface fs) {
    	fileSearchInterface = fs;
    }
    /**
     * 开始搜索本地书籍
     * 
     * */
    public void getBooks(String path)
    {

        String kinds = this.initKind();
        if (path == null||kinds==null)
        {
            return;
        }
        if (fileSearchInterface != null)
        getAllBooks(path, kinds, fileSearchInterface);
    }

    /**
     * 将数组转换成“.txt=.epub”
     */
    public String initKind()
    {
        String kindname = "";
        int count = arryKind.length;
        // With {"txt","epub"}, the first pass gives ".txt" and the second gives ".txt=.epub".
        for (int i = 0; i < count; i++)
        {
            if (i == 0)
            {
                kindname = "." + arryKind[0];
            }
            else
            {
                kindname = kindname + "=." + arryKind[i];
            }
        }
        return kindname;
    }


    public native void getAllBooks(String pachpath, String filetype,FileSearchInterface fetchFile);
}
