/*
 * Wraps Logcat behind one flag and also keeps error messages in daily files. initLogEnabled sets
 * the flag from the developer-logger preference or, failing that, from the app's debuggable flag.
 * It also stores the context that every file path depends on, so it must run first. Error messages
 * are queued to an executor that runs logToFile, which appends to a file named by the day count
 * since the epoch and deletes files more than three days old. sendLog attaches those files as
 * FileProvider URIs to an email chooser.
 */
package com.quadara.yogrt.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.quadara.yogrt.android.database.SharedPref;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;

public class Logger {
	
	
	/**
	 * Stays true until initLogEnabled or setLogEnabled changes it.
	 */
	private static boolean mLogEnabled = true;
	private static final String TAG = "YOGRT_SDK";
	private static Context mContext;
    private static ExecutorService executorService;
	public static void initLogEnabled(Context context) {
        mContext = context;
        // Boolean.valueOf is true only for "true" in any case; null or any other text falls
        // through to the debuggable check.
        if (Boolean.valueOf(SharedPref.getDeveloperLogger(context))){
            mLogEnabled = true;
        }else {
		    mLogEnabled = ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
	}
		
	public static boolean isLogEnabled() {
		return mLogEnabled;
	}

	public static void setLogEnabled(boolean mLogEnabled) {
		Logger.mLogEnabled = mLogEnabled;
	}
	
	public static void i(String tag,String msg) {
		if (isLogEnabled()) {
			Log.i(tag, msg);
		}
	}
	
	public static void i(String msg) {
		if (isLogEnabled()) {
			Log.i(TAG, msg);
		}
	}

    public static void e(String msg){
        e(TAG,msg);
    }

	public static void e(String tag, String msg) {
		if (isLogEnabled()) {
            Log.e(tag, msg);
            LogToFileTask logTask = new LogToFileTask(tag,msg);
            // The executor is fetched lazily once and reused, so file writes happen off the
            // caller's thread.
            if (executorService == null){
                executorService = ExecutorCreator.getSingleExecutor(Logger.class.getSimpleName());
            }
            executorService.execute(logTask);

        }
	}

    /**
     * Unlike e, the file write is queued even when logging is off; only the Logcat output depends
     * on the flag.
     */
    public static void error(String tag,String msg){
        if (isLogEnabled()) {
            Log.e(tag, msg);
        }
        LogToFileTask logTask = new LogToFileTask(tag,msg);
        if (executorService == null){
            executorService = ExecutorCreator.getSingleExecutor(Logger.class.getSimpleName());
        }
        executorService.execute(logTask);
    }

    public static void sendLog(Context context,String[] email,String msg,String subject){
        // 调用系统邮件
        Intent intent = new Intent(
                android.content.Intent.ACTION_SEND_MULTIPLE);
        intent.setType("vnd.android.cursor.dir/email");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, email);

        ArrayList<Uri> sendlist = new ArrayList<Uri>();

        String packageInfo = CrashBuilderTools.getAppInfo(context);
        String systemInfo = CrashBuilderTools.getSystemLog();
        String totalstr = packageInfo + "\n*****************************\nTHIS IS BUILD INFO\n*****************************\n" + systemInfo;
        // Written synchronously, so the device info is already in today's file before the
        // directory is listed for attachments.
        Logger.logToFile("DeviceInfo",totalstr);
        // Same directory that logToFile writes into.
        File file = new File(mContext.getExternalFilesDir(null), "yogrt/log/");
        if (file.exists() && file.listFiles().length > 0){
            File[] files = file.listFiles();
            for (File temp: files){
                sendlist.add(FileProvider.getUriForFile(context, context.getPackageName() + ".yogrt.fileprovider", temp));
            }
        }

        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // 添加附件，附件为日志文件的content Uri
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sendlist);
        // Lets the receiving app read the content URIs it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 添加邮件内容
        intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
        context.startActivity(Intent.createChooser(intent, "Send Yogrt Database"));
    }

	/**
	 * Goes through error, so the stack trace is saved to file even when logging is off; a null
	 * throwable is ignored.
	 */
	public static void e(String tag ,Throwable t) {
		if (t != null) {
            String crashString = CrashBuilderTools.getStackTrace(t);
            error(tag, crashString);
		}
	}

	public static void e(Throwable t){
		e("Throwable", t);
	}
	
	/**
	 * Static synchronized, so writes from the executor and from direct callers such as sendLog
	 * never run at once.
	 */
	public synchronized static void logToFile(String tag, String arg) {
        // 86,400,000 ms per day; for example 172,800,000 ms gives day 2, which becomes the file
        // name.
        long intDay = System.currentTimeMillis() / (60 * 60 * 24 * 1000);
		
		File file = new File(mContext.getExternalFilesDir(null),"yogrt/log/"+intDay);
		
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
        else {
            // Remove log files older than three days
            File[] oldfiles = file.getParentFile().listFiles();
            // Pruning runs only when the parent directory already existed and today's file already
            // has content.
            if (oldfiles != null && file.length() > 0){
                for (File temp: oldfiles){
                    String tempName = temp.getName();
                    // Names that fail to parse count as day 0 and are deleted. With today = 100, a
                    // file named 96 is deleted (99 < 100) and one named 97 is kept.
                    long diffday = Logger.getLong(tempName);
                    if (diffday + 3 < intDay){
                        temp.delete();
                    }
                }
            }
        }

		if (!file.exists()) {

			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}else {
            // If a directory occupies the file's path, it is deleted before the write is
            // attempted.
            if (file.isDirectory()){
                file.delete();
            }
        }
		
		FileWriter out = null;
		try {
            SimpleDateFormat timesf = new SimpleDateFormat("HH:mm:ss");
            String time = timesf.format(new Date());
			// Opened in append mode, so each call adds one timestamped line to the day's file.
			out = new FileWriter(file, true); 
			out.write(time + " " + tag + " : " + arg + "\r\n");
			out.flush();
		} catch (Exception e) {
			e.printStackTrace(); 
		} finally {
            if (out != null){
                try {
                    out.close();
                } catch (IOException e){
                }
            }
		}
	
	}

    /**
     * Holds one tag and message so logToFile can run later on the executor.
     */
    private static class LogToFileTask implements Runnable {

        private String tag;
        private String msg;

        LogToFileTask(String tag,String msg){
            this.tag = tag;
            this.msg = msg;
        }

        @Override
        public void run() {
            logToFile(tag,msg);
        }
    }

    /**
     * Returns 0 for any text that is not a valid long.
     */
    public static long getLong(String str){
        long day = 0;
        try {
            day = Long.parseLong(str);
        }
        catch (Exception e){

        }
        return day;
    }
}
