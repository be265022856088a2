/*
 * Shows a splash screen while the app's main expansion OBB is extracted into internal storage,
 * then opens SDKFate and finishes. onCreate stores the OBB directory in the static FATE_OBB_PATH,
 * which the path helpers read, so it must run before them. A worker thread runs unzipTheObb, then
 * unzipObb, then unzip, and unzip posts a running file count to mHandler, which updates the
 * loading text. A marker file written after a successful extraction makes later launches of the
 * same version code skip the work.
 */
package com.obnezo.sword;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.fate.SDKFate;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CheckOBBActivity extends Activity {
	private TextView m_loading_txt;

	public static String FATE_OBB_PATH = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FATE_OBB_PATH = getObbDir().getPath();
		setContentView(R.layout.activity_launch);
		ImageView img=(ImageView)this.findViewById(R.id.imageView_bg);
		try {
			InputStream is = getAssets().open("res/LoginUI_baseMap_06.jpg");
			Bitmap image= BitmapFactory.decodeStream(is);
			img.setImageBitmap(image);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_loading_txt = (TextView) findViewById(R.id.textView_str);
		// Extraction runs off the main thread. The switch to SDKFate is posted back to the UI
		// thread and happens even if extraction was skipped or threw, because unzipObb catches
		// IOException.
		new Thread(new Runnable() {
			public void run() {
				CheckOBBActivity.this.unzipTheObb();
				SDKFate.printLog("unzip obb finish");
				CheckOBBActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(CheckOBBActivity.this,
								SDKFate.class);
						CheckOBBActivity.this.startActivity(intent);
						CheckOBBActivity.this.finish();
					}
				});
			}
		}).start();

	}

	private void unzipTheObb() {
		String obbPath = getVirtualObbFileFullpath();
		String writePath = getFilesDir().getAbsolutePath() + "/FZdownloaded/";
		unzipObb(obbPath, writePath);
	}

	public String getVirtualObbFileFullpath() {

		String _path = FATE_OBB_PATH + "/" + getObbFileName();
		Log.e("===_path===", _path);
		return _path;

	}

	public boolean isHaveOBB() {

		File main = new File(FATE_OBB_PATH + "/" + getObbFileName());
		Log.e("===isExist===", "" + main.isFile());
		return main.isFile();

	}

	/**
	 * Builds the standard main expansion name, for example versionCode 12 gives
	 * "main.12.com.obnezo.sword.obb".
	 */
	public String getObbFileName() {

		String fileName = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			fileName = "main." + info.versionCode + "." + getPackageName()
					+ ".obb";
			Log.e("===fileName===", fileName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return fileName;
	}

	/**
	 * Created during field initialisation on the main thread, so its messages are handled there.
	 * Messages from unzip leave what at its default 0, which matches case 0.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				int count = (int) msg.obj;
				CheckOBBActivity.this.m_loading_txt
						.setText(CheckOBBActivity.this.getResources().getString(
								R.string.unzipping)
								+ "(" + count + ")");
				break;
			}
		}
	};

	private void unzipObb(String obbPath, String writePath) {
		File f = new File(obbPath);
		// Marker file recording that this OBB version was already extracted
		String info_file = getObbFileName() + ".unziped";
		File funziped = new File(writePath + info_file);

		// The marker name contains the version code, so a new versionCode has no marker yet and
		// triggers a fresh extraction.
		if (f.exists() && !funziped.exists()) {
			File wdir = new File(writePath);
			wdir.mkdirs();
			// delete removes wdir itself along with any earlier extraction. unzip recreates the
			// directories it needs through mkdirs.
			delete(wdir);
			SDKFate.printLog("delete com");
			try {
				unzip(f, wdir);
				// The marker is written only after unzip returns normally, so a failed extraction
				// is retried on the next launch.
				FileOutputStream fout = new FileOutputStream(funziped);
				fout.write(info_file.getBytes());
				fout.flush();
				fout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void unzip(File zipFile, File targetDirectory) throws IOException {
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(
				new FileInputStream(zipFile)));
		try {
			ZipEntry ze;
			int count;
			int file_num = 0;
			byte[] buffer = new byte[1024 * 1000];
			String targetPath = targetDirectory.getCanonicalPath();
			while ((ze = zis.getNextEntry()) != null) {
				File file = new File(targetDirectory, ze.getName());
				String filePath = file.getCanonicalPath();
				// Canonical paths resolve "..". An entry "../x" resolves outside targetPath and is
				// rejected, and appending the separator stops a sibling such as "FZdownloaded2"
				// from passing the prefix test.
				if (!filePath.equals(targetPath)
						&& !filePath.startsWith(targetPath + File.separator))
					throw new IOException(
							"Entry is outside of the target directory: "
									+ ze.getName());
				// A directory entry needs itself to exist; a file entry needs its parent.
				File dir = ze.isDirectory() ? file : file.getParentFile();
				if (!dir.isDirectory() && !dir.mkdirs())
					throw new FileNotFoundException(
							"Failed to ensure directory: "
									+ dir.getAbsolutePath());
				if (ze.isDirectory())
					continue;
				FileOutputStream fout = new FileOutputStream(file);
				try {
					// read returns -1 at the end of the current entry, not the whole archive.
					while ((count = zis.read(buffer)) != -1)
						fout.write(buffer, 0, count);
				} finally {
					// This runs in finally, so a file is counted and reported even if writing it
					// failed.
					file_num++;
					Message msg = new Message();
					msg.obj = file_num;
					mHandler.sendMessage(msg);
					fout.close();
				}
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * Children are removed first because File.delete does not remove a non-empty directory.
	 */
	public static void delete(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}
			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}
}
