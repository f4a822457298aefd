package org.telnorix.api;

/**
 * File types known to FormatFactory. Only TXT is decoded by the reader.
 */
public enum FormatType {
    TXT, EPUB, UMD, PDF, MOBI,
    DOC, DOCX, DJVU, CHM,
    ZIP, RAR,
    JPEG, PNG, JPG, GIF,
    XLS, XLSX, HTM, HTML, XHTML, TTF,
    UNKNOW
}
