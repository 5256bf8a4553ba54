/*
 * Sets up the Beacon crash report SDK with a crash listener, an upload listener and a crash
 * strategy, and starts native crash reporting when the private "tomb" directory exists. On a crash
 * the listener logs device details and attaches the last 100 lines of several log files under
 * logDir as extra data. appendFileTail reads a file backwards byte by byte to find line breaks and
 * decodes each line as UTF-8. Subclasses can override the protected factory methods and
 * getExtraMessage to change this behavior.
 */
package com.tencent.common.beacon;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.dalderel.nuwa.ex.PatchManager;

import com.tencent.common.log.TLog;
import com.tencent.feedback.eup.CrashHandleListener;
import com.tencent.feedback.eup.CrashReport;
import com.tencent.feedback.eup.CrashStrategyBean;
import com.tencent.feedback.upload.UploadHandleListener;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

public class QtUncaughtExceptionHandler {

    private final String logDir;
    /**
     * When empty or unset, the log tail is read from the file named "root" under logDir.
     */
    private String userFolder;

    public QtUncaughtExceptionHandler(String logDir) {
        this.logDir = logDir;
    }

    public QtUncaughtExceptionHandler(String logDir, String userFolder) {
        this.logDir = logDir;
        this.userFolder = userFolder;
    }

    /**
     * Java crash reporting is set up first; a failure in native crash init is logged and does not
     * undo it.
     */
    public void initCrashReport(Context context, boolean debugModel) {
        CrashReport.initCrashReport(context, createCrashListener(), createUploadListener(), true, createCrashStrategy());
        String path = context.getDir("tomb", Context.MODE_PRIVATE).getAbsolutePath();
        if(new File(path).exists()) {
            try {
                CrashReport.initNativeCrashReport(context, path, debugModel);
            } catch (Throwable e) {
                TLog.printStackTrace(e);
            }
        }
    }

    protected CrashHandleListener createCrashListener() {
        return new CrashHandleListener() {
            public void onCrashHappen(Thread thread, Throwable ex) {  //崩溃发生
                TLog.w("eup", buildDeviceInfo());
                TLog.e("eup", "crash happen " + ex.toString());
            }

            // Kills the process unless PatchManager.getInstance().isInstalled() is true, in which case the process is
            // left for the patch handler to kill.
            @Override
            public boolean onCrashFinished(Thread thread, Throwable ex) {
                TLog.w("eup", "crash process finished " + thread.getUncaughtExceptionHandler(), ex);
                if (!PatchManager.getInstance().isInstalled()) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    TLog.e("eup", "patch has loaded, let patchuncaughthandler to kill process");
                }
                return true;
            }

            public String getCrashExtraMessage() {
                return getExtraMessage();
            }

            // Each file is skipped if it is missing, is a directory or cannot be read; if encoding
            // fails, an empty array is returned instead of null.
            public byte[] getCrashExtraData() { // 取各日志文件最后100行
                StringBuilder sb2 = new StringBuilder();
                appendFileTail(new File(logDir, TextUtils.isEmpty(userFolder) ? "root" : userFolder), 100, sb2);
                appendFileTail(new File(logDir, "qt_network.log"), 100, sb2);
                appendFileTail(new File(logDir, "video"), 100, sb2);
                byte[] encodeBuffer = null;
                try {
                    String encodeString = sb2.toString();
                    encodeBuffer = encodeString.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return encodeBuffer != null ? encodeBuffer : new byte[0];
            }

            public void onNativeCrash(int pid, int tid, String stackStr) {
                TLog.e("eup", "Native crash happen! pid:" + pid + " tid:" + tid + " stack:" + stackStr);
            }
        };
    }

    protected String getExtraMessage() {
        return null;
    }

    /**
     * 添加日志文件内容，并且只取日志文件最后 lines 行
     */
    public static void appendFileTail(File file, long lines, StringBuilder stringBuilder) {
        // Nothing is appended for a missing, unreadable or directory path, or for an empty file.
        if (!file.exists() || file.isDirectory() || !file.canRead()) {
            return;
        }

        RandomAccessFile randomFile = null;
        try {
            // 打开一个随机访问文件流，按只读方式
            randomFile = new RandomAccessFile(file, "r");
            // 文件长度，字节数
            long fileLength = randomFile.length();
            if (fileLength == 0)
                return;

            // 读写指针位置
            long pointer = fileLength - 1;
            // 行计数器
            long lineCount = 0;
            // Scans backwards from the second-to-last byte. Each newline found marks the start of
            // the next line, which is prepended so the output keeps file order. Example: for
            // "a\nb\nc\n" and 100 lines, the newlines at 3 and 1 add "c" then "b", and the scan
            // reaching 0 adds "a", giving "a\nb\nc\n"; with 1 line it stops after "c".
            byte space = 10; //换行符
            while (pointer > 0) {
                pointer--;
                randomFile.seek(pointer);
                // 从文件末尾开始读，如果读到换行
                if (randomFile.readByte() == space) {
                    stringBuilder.insert(0, decodeLine(randomFile.readLine()) + "\n");
                    if(++lineCount == lines)
                        break;
                }
            }

            // Reaching position 0 means fewer newlines than lines were found, so the first line,
            // which has no newline before it, is added here.
            if (pointer == 0) {
                randomFile.seek(0);
                stringBuilder.insert(0, decodeLine(randomFile.readLine()) + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(randomFile != null) {
                try {
                    randomFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * RandomAccessFile.readLine turns each byte into one char, so encoding back as ISO-8859-1
     * restores the raw bytes before they are decoded as UTF-8.
     */
    private static String decodeLine(String line) throws UnsupportedEncodingException {
        return line == null ? null : new String(line.getBytes("ISO-8859-1"), "UTF-8");
    }

    protected String buildDeviceInfo() {
        final StringBuilder sb = new StringBuilder();
        sb.append("MODEL: ").append(Build.MODEL).append('\n');
        sb.append("BOARD: ").append(Build.BOARD).append('\n');
        sb.append("BRAND: ").append(Build.BRAND).append('\n');
        sb.append("DEVICE: ").append(Build.DEVICE).append('\n');
        sb.append("PRODUCT: ").append(Build.PRODUCT).append('\n');
        sb.append("DISPLAY: ").append(Build.DISPLAY).append('\n');
        sb.append("HOST: ").append(Build.HOST).append('\n');
        sb.append("ID: ").append(Build.ID).append('\n');
        sb.append("USER: ").append(Build.USER).append('\n');
        sb.append("CPU_ABI: ").append(Build.CPU_ABI).append('\n');
        sb.append("CPU_ABI2: ").append(Build.CPU_ABI2).append('\n');
        return sb.toString();
    }

    protected UploadHandleListener createUploadListener() {
        return new UploadHandleListener() {
            /**
             * 准备上报
             */
            @Override
            public void onUploadStart(int type) {
                // Only uploads of type 206 are logged; all other types are ignored.
                if (type == 206) {
                    TLog.w("eup", "upload start");
                }
            }

            /**
             * 结束，并告知结果
             */
            @Override
            public void onUploadEnd(int type, int status, long bytesReceived, long bytesSent, boolean isSucceed,
                                    String info) {
                if (type == 206) {
                    TLog.w("eup", "send result: \n" + "upload:"
                            + bytesReceived + "\ndownload:" + bytesSent + "\nresult:"
                            + isSucceed + "\nextra:" + info);
                }
            }
        };
    }

    /**
     * Crashes are kept separate rather than merged and are stored on the SD card, with fixed
     * limits for the stored size and log rows, and only the "eup" tag is logged.
     */
    protected CrashStrategyBean createCrashStrategy() {
        CrashStrategyBean crashStrategyBean = new CrashStrategyBean();
        crashStrategyBean.setMerged(false);
        crashStrategyBean.setStoreCrashSdcard(true);
        crashStrategyBean.setCrashSdcardMaxSize(5000);
        crashStrategyBean.setMaxLogRow(10);
        crashStrategyBean.setOnlyLogTag("eup");
        return crashStrategyBean;
    }
}
