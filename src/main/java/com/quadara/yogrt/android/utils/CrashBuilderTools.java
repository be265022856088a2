/*
 * Gathers text for crash reports: package and device build details, a shortened stack trace, and
 * logcat dumps taken by running the logcat command in a child process. Failures in the package
 * lookup, the child process or file I/O are caught and either printed or ignored, so callers get
 * empty or partial text rather than an exception. Two private helpers append text to a log file;
 * one of them cuts older divider-separated entries once the file grows past MAX_SIZE bytes.
 */
package com.quadara.yogrt.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CrashBuilderTools {

    private static final String USER_NAME = "User Name : ";
    private static final String USER_ID = "User Id : ";
    private static final String USER_EMAIL = "User Email : ";

    private static final String PACKAGE_NAME = "Package name : ";
    private static final String FIRST_INSTALL = "First install : ";
    private static final String LAST_UPDATE = "Last update : ";
    private static final String VERSION_CODE = "Version code : ";
    private static final String VERSION_NAME = "Version name : ";
    private static final String EXCEPTION = "Exception trace : ";
    /**
     * Marks the end of each entry that appendFile writes, and is also the pattern used to split
     * the file back into entries.
     */
    private static final String LOG_DIVIDER = " ##DIVIDER##";
    /**
     * Size in bytes, compared with File.length, above which appendFile drops the older entries.
     */
    private static final int MAX_SIZE = 100;

    /**
     * -d dumps the current buffer and exits instead of following it, so the read loop in doCommand
     * ends; -b events selects the events buffer and -v time prefixes each line with a timestamp.
     */
    private static final String[] EVENT_LOG_CMD = new String[]{"logcat", "-d", "-b", "events",
            "-v", "time"};
    /**
     * Same dump without -b, so logcat reads its default buffers.
     */
    private static final String[] SYSTEM_LOG_CMD = new String[]{"logcat", "-d", "-v",
            "time"};

    public static String getAppInfo(Context context) {


        PackageInfo pi = null;
        StringBuilder mBuilder = new StringBuilder();
        try {
            // Flags 0 asks only for basic package info; if the lookup fails, pi stays null and the
            // method returns an empty string.
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi != null) {
            mBuilder.append(PACKAGE_NAME + pi.packageName + "\n");
            mBuilder.append(FIRST_INSTALL + getDate(pi.firstInstallTime) + "\n");
            mBuilder.append(LAST_UPDATE + getDate(pi.lastUpdateTime) + "\n");
            mBuilder.append(VERSION_CODE + pi.versionCode + "\n");
            mBuilder.append(VERSION_NAME + pi.versionName + "\n");
            mBuilder.append("Build.VERSION.CODENAME : " + android.os.Build.VERSION.CODENAME + "\n");
            mBuilder.append("Build.VERSION.INCREMENTAL : " + android.os.Build.VERSION.INCREMENTAL + "\n");
            mBuilder.append("Build.VERSION.RELEASE : " + android.os.Build.VERSION.RELEASE + "\n");
            mBuilder.append("Build.VERSION.SDK : " + android.os.Build.VERSION.SDK + "\n");
            mBuilder.append("Build.VERSION.SDK_INT : " + android.os.Build.VERSION.SDK_INT + "\n");
            mBuilder.append("Build.MODEL : " + android.os.Build.MODEL + "\n");
            mBuilder.append("Build.BOARD : " + android.os.Build.BOARD + "\n");
            mBuilder.append("Build.BOOTLOADER : " + android.os.Build.BOOTLOADER + "\n");
            mBuilder.append("Build.BRAND : " + android.os.Build.BRAND + "\n");
            mBuilder.append("Build.CPU_ABI : " + android.os.Build.CPU_ABI + "\n");
            mBuilder.append("Build.CPU_ABI2 : " + android.os.Build.CPU_ABI2 + "\n");
            mBuilder.append("Build.DEVICE : " + android.os.Build.DEVICE + "\n");
            mBuilder.append("Build.DISPLAY : " + android.os.Build.DISPLAY + "\n");
            mBuilder.append("Build.FINGERPRINT : " + android.os.Build.FINGERPRINT + "\n");
            mBuilder.append("Build.HARDWARE : " + android.os.Build.HARDWARE + "\n");
            mBuilder.append("Build.HOST : " + android.os.Build.HOST + "\n");
            mBuilder.append("Build.ID : " + android.os.Build.ID + "\n");
            mBuilder.append("Build.MANUFACTURER : " + android.os.Build.MANUFACTURER + "\n");
            mBuilder.append("Build.PRODUCT : " + android.os.Build.PRODUCT + "\n");
            mBuilder.append("Build.SERIAL : " + android.os.Build.SERIAL + "\n");
            mBuilder.append("Build.TAGS : " + android.os.Build.TAGS + "\n");
            mBuilder.append("Build.TYPE : " + android.os.Build.TYPE + "\n");
            mBuilder.append("Build.UNKNOWN : " + android.os.Build.UNKNOWN + "\n");
            mBuilder.append("Build.USER : " + android.os.Build.USER + "\n");
            mBuilder.append("Build.getRadioVersion() : " + android.os.Build.getRadioVersion() + "\n");
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            mBuilder.append("Display Metrics : " + dm.toString() + "\n");
            // This date comes from the device clock at call time, unlike the install and update
            // dates above, which come from the package info.
            mBuilder.append("Date : " + (new Date()).toString() + "\n");
        }
        return mBuilder.toString();
    }

    private static String getDate(long uploadTimestamp) {
        // Turns epoch milliseconds into a dd-MM-yyyy string in the default time zone; the pattern
        // is all digits, so the English locale does not change the text.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(uploadTimestamp);
        return DateFormat.format("dd-MM-yyyy", cal).toString();

    }


    /**
     * Extracts the Stack Trace.
     */
    public static String getStackTrace(Throwable ex) {

        StringBuilder mBuilder = new StringBuilder();
        // Also prints the full trace to standard error; the returned text is only a summary.
        ex.printStackTrace();

        StackTraceElement[] elem = ex.getStackTrace();
        int i = 0;
        // A throwable with no recorded frames yields an empty string, without even the header.
        if (elem != null && elem.length > 0) {
            mBuilder.append(EXCEPTION);
            mBuilder.append(ex.toString() + "\r\n");

            for (StackTraceElement element : elem) {
                mBuilder.append(element);
                mBuilder.append("\n");
                // The counter rises after each frame is appended and the loop stops once it passes
                // 5, so at most six frames are kept: the sixth append makes i equal 6 and triggers
                // the break.
                i++;
                if (i > 5) {
                    break;
                }
            }
        }

        return mBuilder.toString();
    }

    public static String getventLog() {
        return doCommand(EVENT_LOG_CMD);
    }

    public static String getSystemLog() {
        return doCommand(SYSTEM_LOG_CMD);
    }

    /**
     * Synchronized on the class so only one logcat dump runs at a time. Standard error is merged
     * into standard output, so the command's error messages appear in the returned text. On
     * IOException, whatever was read so far, possibly nothing, is returned.
     */
    private static synchronized String doCommand(String[] cmd) {
        StringBuilder mBuilder = new StringBuilder();
        InputStream is = null;
        BufferedReader bufferedReader = null;
        Process process = null;
        try {
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            is = process.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                mBuilder.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                try {
                    if (process.getErrorStream() != null) {
                        process.getErrorStream().close();
                    }
                    // The child process is destroyed once reading ends or fails; close failures on
                    // the reader and stream below are ignored.
                    process.destroy();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return mBuilder.toString();
    }

    /**
     * @param logPath 日志路径
     */
    private static synchronized void writeFile(String content, String logPath) {
        // Opens the file in append mode and writes a CRLF before the content, encoded with the
        // platform default charset; any failure is silently ignored.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(logPath, true);
            fos.write(("\r\n" + content).getBytes());
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Once the file exceeds MAX_SIZE, reads it back, splits it into entries at LOG_DIVIDER and
     * keeps the later ones. It then writes the kept entries, the new content and a closing
     * divider, all in append mode.
     */
    private static synchronized void appendFile(String content, String logPath) {
        String contentRead = "";
        BufferedWriter bw = null;
        BufferedReader br = null;
        try {
            File file = new File(logPath);
            if (file.length() > MAX_SIZE) {
                br = new BufferedReader(new FileReader(logPath));
                String line = null;
                while ((line = br.readLine()) != null) {
                    // Lines are joined without their line breaks, so the split below works on one
                    // long string.
                    contentRead += line;
                }
                String[] arrayString = contentRead.split(LOG_DIVIDER);
                int startLength = 0;

                if (arrayString.length > 2) {
                    // The integer division runs before ceil, so ceil leaves the value unchanged:
                    // with 5 entries, 5 / 2 gives 2 and entries 2 to 4 are kept; with 2 or fewer
                    // entries startLength stays 0 and all are kept.
                    startLength = (int) Math.ceil(arrayString.length / 2);
                }
                String temp = "";
                for (int index = startLength; index < arrayString.length; index++) {
                    // Each kept entry gets back its divider and a newline, since split removed
                    // them.
                    temp += arrayString[index] + LOG_DIVIDER + "\n";
                }
                content = temp + content;
            }

            bw = new BufferedWriter(new FileWriter(logPath, true));
            bw.append(content);
            bw.append(LOG_DIVIDER);
            bw.append("\n");
        } catch (IOException e) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
            if (bw != null) {
                try {
                    bw.flush();
                    bw.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
