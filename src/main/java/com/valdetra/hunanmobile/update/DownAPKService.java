/*
 * Downloads the file at the apk_url extra on a worker thread into update.apk under the app's
 * external files directory. On the main thread it then opens the system installer and stops itself
 * by start id. Any exception is printed, and the service stops without installing.
 * START_NOT_STICKY keeps it from restarting after being killed.
 */
package com.valdetra.hunanmobile.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本apk，下载完成后自动安装
 */
public class DownAPKService extends Service {

	/**
	 * Bound to the main looper so install and stopSelf run on the main thread, not the download
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String apkUrl = intent.getStringExtra("apk_url");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The same file name is used every time, so each download overwrites the
					// previous one.
					final File apk = new File(getExternalFilesDir(null), "update.apk");
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					conn.setConnectTimeout(10000);
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int len;
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
					fos.close();
					is.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							install(apk);
							// stopSelf(startId) stops the service only if this was the latest
							// start, so an overlapping download keeps it alive.
							stopSelf(startId);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					stopSelf(startId);
				}
			}
		}).start();
		return START_NOT_STICKY;
	}

	// 调用系统安装器
	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file Uri with the APK MIME type hands the file to the package installer.
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed because the activity is started from a Service context, which has no task of its
		// own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
