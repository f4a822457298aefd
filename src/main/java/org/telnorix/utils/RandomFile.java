/*
 * Wraps one file's FileInputStream as a forward-only cursor that tracks a byte offset and the file
 * size, plus static helpers that read, write, append, copy, rename, delete and unzip files.
 * getRandomFile builds an instance and opens it through reopen. locate moves forward by skipping
 * and moves backward by reopening from zero. read(int) and read() advance the offset. Status text
 * sits in one static field shared by every instance, so getMessage returns whatever the latest
 * locate, read or getRandomFile call stored. getApproot resolves an app folder on external storage
 * and caches it once the folder exists.
 */
package org.telnorix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class RandomFile {

  /**
   * Stream positioned offset bytes into the file; reopen replaces it.
   */
  private InputStream is;

  private boolean isLocalBook;
  private String fullpath;

  /**
   * opened turns true only when reopen finds a regular file; until then locate and read return
   * false or null.
   */
  private boolean opened = false;
  private int offset = 0;
  /**
   * Stays -1 when the path is missing; otherwise the file length cast to int.
   */
  private int filesize = -1;

  /**
   * Static, so one instance's status overwrites another's.
   */
  private static String message;
  private RandomFile(String fullpath, boolean isLocalBook) {
    this.isLocalBook = isLocalBook;
    this.fullpath = fullpath;
  }

  private static File approot=null;
  /**
   * approot is cached only when the folder already exists or mkdirs succeeds; otherwise null is
   * returned and the next call tries again.
   */
  public static File getApproot(Context ctx) {
    if (approot == null) try {
      File path = Environment.getExternalStorageDirectory();
      PackageInfo pk = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
      File fapproot = new File(path, "/data/" + pk.packageName );
      boolean rtn = true;
      if (!fapproot.exists()) {
        rtn = fapproot.mkdirs();
      }
      if (rtn) approot=fapproot;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return approot;
  }

  /**
   * Returns null when the root cannot be resolved; the mkdirs result for the category folder is
   * not checked.
   */
  public static File getApproot(Context ctx, String cate) {
    File root = getApproot(ctx);
    if (root != null) {
      root = new File(root,cate);
      root.mkdirs();
    }
    return root;
  }


  /**
   * A missing file does not throw, so this returns an instance with opened false; null comes only
   * from an exception, whose text goes into message.
   */
  public static final RandomFile getRandomFile(String fullpath, boolean isLocalBook) {
    try {
      message = null;
      RandomFile rf = new RandomFile(fullpath, isLocalBook);
      rf.reopen();
      return rf;
    } catch (Exception ex) {
      message = ex.getMessage();
      return null;
    }
  }

  public static final String getLastMessage() {
    return message;
  }

  /**
   * State is reset before the old stream is closed, so a failure to open leaves the instance
   * marked unopened with offset 0.
   */
  private void reopen() throws Exception {
    opened = false;
    offset = 0;
    filesize = -1;
    close();
    File f = new File(fullpath);
    if (f.exists() && f.isFile()) {
      filesize = (int)f.length();
      is = new FileInputStream(f);
      opened = true;
    }
  }

  public void closestream() {
    if(is!=null){
      try{
        is.close();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  public void close() {
    closestream();
  }

  public InputStream getInutstream(){
    return is;
  }

  /**
   * Forward moves skip, adding the bytes actually skipped to offset. Backward moves reopen and
   * skip from the start: for offset 100 and pos 40, reopen sets offset 0, then skip(40) runs.
   * Asking for the current offset returns false without moving.
   */
  public boolean locate(long pos) {
    if (opened && pos <= filesize) {
      if (pos > offset) {
        try {
          offset += is.skip(pos - offset);
          return true;
        } catch (IOException e) {
          setMessage(e.getMessage());
          return false;
        }
      } else if (pos < offset) {
        try {
          reopen();
          locate(pos);
          return true;
        } catch (Exception e) {
          setMessage(e.getMessage());
          return false;
        }
      }
    }
    return false;
  }

  public int getLocation() {
    return offset;
  }

  public int getLength() {
    return filesize;
  }

  /**
   * The request is clamped to the bytes left: with filesize 10, offset 8 and len 5, at most 2
   * bytes are read. At the end of the file an empty array comes back.
   */
  public byte[] read(int len) {
    if (opened && offset <= filesize) {
      int left= filesize -offset;
      int readlen = Math.min(len, left);
      try {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] b = new byte[readlen];

        int sz = 0;
        // Loops because one read call may return fewer bytes than asked; it stops early when the
        // stream reports no more data.
        while(sz<readlen && (readlen-sz) >0) { //data read less than we expected
          int rlt = is.read(b,0,readlen-sz);
          if(rlt<=0) { //no data read this time
            break;
          }else{
            // b is only scratch space, so each chunk is copied into baos before the next read
            // overwrites it.
            baos.write(b,0,rlt);
            sz+=rlt;
          }
        }
        baos.close();
        byte[] ret=baos.toByteArray();

        // Advances by the bytes actually returned, which can be fewer than readlen.
        offset += ret.length;
        setMessage(null);
        return ret;
      } catch (IOException ex) {
        setMessage(ex.getMessage());
        return null;
      }
    }
    return null;
  }

  public int read() {
    byte[] c = read(1);
    if (c != null && c.length == 1) {
      // Masking maps the byte to 0..255, so -1 can only mean nothing was read.
      return c[0] & 0x00ff;
    }
    return -1;
  }

  private void setMessage(String msg) {
    message = msg;
  }

  public String getMessage() {
    return message;
  }

  /**
   * Creates dir if needed and overwrites the file; any exception yields false.
   */
  public static final boolean write(File dir, String file, byte[] value){
    if(dir!=null && file!=null && value!=null) try {
      if(!dir.exists())dir.mkdirs();
      File fl = new File(dir,file);
      FileOutputStream fw = new FileOutputStream(fl);
      fw.write(value);
      fw.flush();
      fw.close();
      return true;
    } catch (Exception ex) {
    }
    return false;
  }

  public static final boolean write(String file, byte[] value) {
    FileOutputStream fw=null;
    try {
      // The parent folder is taken as the text up to and including the last '/'.
      File fl = new File(file.substring(0, file.lastIndexOf('/') + 1));
      fl.mkdirs();
      fw = new FileOutputStream(file);
      fw.write(value);
      fw.flush();
      fw.close();
      return true;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }finally {
      if(fw!=null) {
        try{
          fw.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return false;
  }

  /**
   * Copies in 8 KB chunks and overwrites dst; any exception yields false.
   */
  public static final boolean copyto(File src,File dst){
    try{
      FileInputStream fis= new FileInputStream(src);
      FileOutputStream fos=new FileOutputStream(dst);
      byte[] b=new byte[8*1024];
      int r=0;
      while((r=fis.read(b))>0){
        fos.write(b,0,r);
      }
      fis.close();
      fos.close();
      return true;
    }catch(Exception ex){

    }
    return false;
  }

  public static final boolean append(String file, String content) {
    RandomAccessFile out = null;
    try {
      // Mode "rw" creates the file if it is missing, and the seek puts new UTF-8 bytes after the
      // existing content.
      out = new RandomAccessFile(file, "rw");
      long offset = out.length();
      out.seek(offset);
      out.write(content.getBytes("UTF-8"));
      out.close();
      return true;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return false;
  }

  public static final byte[] read(File dir,String file){
    if(dir!=null && file!=null) try {
      File fl = new File(dir,file);
      // The buffer is sized to the file length and filled by a single read call.
      byte[] value = new byte[(int)fl.length()];
      FileInputStream fis = new FileInputStream(fl);
      fis.read(value);
      fis.close();
      return value;
    } catch (Exception ex) {
    }
    return null;
  }

  public static final byte[] read(String file) {
    FileInputStream mInput = null;
    File logFile = new File(file);

    // A missing file is logged and returns null without opening a stream.
    if(logFile.exists()){
      byte[] value = new byte[(int)logFile.length()];

      try {
        mInput = new FileInputStream(logFile);
        mInput.read(value);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        return null;
      } catch (IOException e) {
        e.printStackTrace();
        return null;
      } finally {
        if (mInput != null) {
          try {
            mInput.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
      return value;
    }else{
      Log.e("Record.load","file does not exist: "+ logFile.getAbsolutePath());
    }

    return null;
  }

  public static final boolean rename(String src,String target){
    try{
      File srcf=new File(src);
      File dstf=new File(target);
      return srcf.renameTo(dstf);
    }catch(Exception e){

    }
    return false;
  }

  public static final boolean delete(String file){
    return delete(new File(file));
  }

  /**
   * Contents are deleted before their directory so the directory is empty when removed; plain
   * files are deleted only when writable, and the result is true whatever happened.
   */
  public static final boolean delete(File file){
    if(file.isDirectory()) {
      for(File f : file.listFiles()) {
        delete(f);
      }
      file.delete();
    } else if(file.canWrite()) {
      file.delete();
    }
    return true;
  }

  public static boolean extractfile(final Context activitycontext,final ZipFile zipFile,final ZipEntry zipEntry,final String dst,boolean bGuarded) throws Exception {
    InputStream is = zipFile.getInputStream(zipEntry);
    if (is == null) return false;
    FileOutputStream os=new FileOutputStream(dst);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    int pending=0,value=0;
    // Bytes are read one at a time and buffered; once more than 4096 are pending, the next byte
    // first flushes the buffer, so the output is written in 4097-byte chunks followed by the
    // remainder.
    while ((value=is.read()) != -1) {
      if (pending>1024*4) {
        byte[] chunk=baos.toByteArray();
        os.write(chunk);
        baos.reset();
        pending=0;
      }
      pending++;
      baos.write(value);
    }
    os.write(baos.toByteArray());
    os.close();
    baos.close();
    is.close();
    return true;
  }
}
