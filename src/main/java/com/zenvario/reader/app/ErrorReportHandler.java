/*
 * Base uncaught-exception handler that keeps the context used for network checks and a log file
 * path under the cache directory. A private record type turns a thread and throwable into a
 * timestamped stack trace. It then serializes that trace as JSON together with device and app
 * details. Local logging appends each entry to the file as a length-prefixed modified UTF-8
 * string. sendLocalLogToServer reads back only the first entry, and only when the file exists and
 * Wi-Fi is active.
 */
package com.zenvario.reader.app;

import android.content.Context;

import com.zenvario.reader.constant.GlobalConstants;
import com.zenvario.readerapi.exception.ErrorMsgException;
import com.zenvario.readerapi.util.AndroidUtils;
import com.zenvario.readerapi.util.FileUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorReportHandler implements Thread.UncaughtExceptionHandler {
    private String logServerUrl = "";
    /**
     * Only ever opened in append mode here, so entries accumulate; whether the file exists decides
     * if sendLocalLogToServer does anything.
     */
    private String logFilePath = GlobalConstants.CACHE_PATH + "/error.log";
    /**
     * Protected so subclasses can pass it to database and network helpers.
     */
    protected Context mContext;

    private class LogInfoRecord {
        private String createDate;
        private String logInfo;

        public LogInfoRecord(Thread t, Throwable e) {
            super();
            // Timestamp taken once at construction, to whole seconds, and reused both in the trace
            // text and as log_at.
            createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE)
                    .format(new Date(System.currentTimeMillis()));
            logInfo = "";
            // With a null throwable logInfo stays empty and the thread is never read, so t may
            // then be null too.
            if (e != null) {
                StringWriter writer = new StringWriter();
                PrintWriter pWirter = new PrintWriter(writer);
                // Flushing before writer.toString() makes sure every printed trace line is in the
                // buffer.
                e.printStackTrace(pWirter);
                pWirter.flush();
                pWirter.close();
                String threadName = t.getName();
                // This is the class of the Thread object, not of the code that threw.
                String className = t.getClass().toString();
                String logTime = createDate + "r\n";
                logInfo = " exception occured on thread: " + threadName + "\r\n class name:" + className
                        + " on Time: " + logTime + writer.toString();
            }
        }

        @Override
        public String toString() {
            // The keys are fixed. A JSONException is printed and any other failure, such as from
            // the app singleton or network check, is swallowed. Either way the partly filled
            // object is still returned, possibly just {}.
            JSONObject object = new JSONObject();
            try {
                object.put("data_version", "1.0");
                object.put("mobile_info", ReaderApp.getInstance().getDeviceInfo().getMobileInfo());
                object.put("platform", ReaderApp.getInstance().getDeviceInfo().getPlatformInfo());
                object.put("emsi", ReaderApp.getInstance().getDeviceInfo().getIMEI());
                object.put("os", ReaderApp.getInstance().getDeviceInfo().getOSInfo());
                object.put("app_version", ReaderApp.getInstance().getVersionName());
                object.put("network_type", AndroidUtils.checkNetType(mContext));
                object.put("log_at", createDate);
                object.put("log", logInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception exception) {
            }
            return object.toString();
        }
    }

    protected ErrorReportHandler(Context context) {
        this.mContext = context;
    }

    /**
     * Left empty here; subclasses override it and call super before their own cleanup.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
    }

    private void saveLogToLocalFile(String strContent) {

        try {
            FileOutputStream fos;
            // Append mode keeps earlier entries. writeUTF prefixes a two-byte length, so one entry
            // is limited to 65535 encoded bytes. Longer content fails with an IOException, which
            // is caught below.
            fos = new FileOutputStream(new File(logFilePath), true);
            DataOutputStream dos = new DataOutputStream(fos);
            dos.writeUTF(strContent);
            dos.flush();
            dos.close();
            fos.close();
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("resource")
    public void sendLocalLogToServer() {
        // No file means nothing was logged, so return before checking Wi-Fi.
        if (!new File(logFilePath).exists()) {
            return;
        }
        if (AndroidUtils.isWiFiActive(mContext)) {
            DataInputStream dis = null;
            try {
                dis = new DataInputStream(new FileInputStream(new File(logFilePath)));
                // Reads only the first length-prefixed entry from the start of the file; later
                // appended entries stay unread.
                String logString = dis.readUTF();
                FileUtils.readFiletoString(logString);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (ErrorMsgException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception exception) {
            } finally {
                // dis is still null if opening the file failed, otherwise it is closed whether
                // reading succeeded or threw.
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
