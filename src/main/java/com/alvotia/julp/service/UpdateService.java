/*
 * Downloads a file from the appurl extra into weikeJulp/<titleId>.apk on external storage, using a
 * worker thread. Back on the main thread it starts the intent OpenFiles.getApkFileIntent builds
 * for that file, but only if the download reported success. It stops itself in either case.
 */
package com.alvotia.julp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import com.alvotia.julp.base.HttpPostHelper;
import com.alvotia.julp.widget.utils.OpenFiles;

import java.io.File;

/**
 * Downloads the new app package (extras titleId and appurl) and opens it with the installer.
 */
public class UpdateService extends Service {

	/**
	 * Created together with the service on the main thread, so posted code runs there and may
	 * start activities and stop the service.
	 */
	private final Handler handler = new Handler();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent.getStringExtra("appurl");
		File dir = new File(Environment.getExternalStorageDirectory(), "weikeJulp");
		// The result is ignored; a folder that already exists is fine.
		dir.mkdirs();
		final File file = new File(dir, intent.getStringExtra("titleId") + ".apk");
		new Thread() {
			public void run() {
				final boolean success = HttpPostHelper.downloadFile(url, file);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							startActivity(OpenFiles.getApkFileIntent(file));
						}
						stopSelf();
					}
				});
			}
		}.start();
		// If the process is killed, the system does not restart the service unless a start request
		// is still pending, so an interrupted download is not resumed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
