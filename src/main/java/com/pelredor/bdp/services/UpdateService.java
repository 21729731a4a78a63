/*
 * Downloads a newer APK, shows its progress in one notification and, if the APK's signature
 * matches the installed app, turns that notification into an install prompt. onStartCommand builds
 * the notification before it starts the worker thread, because the worker uses mBuilder and
 * mNotifyManager at once. The worker runs downloadUpdateFile and then hasSameSignature. It posts
 * DOWN_OK or DOWN_ERROR to handler, which sets the final notification on the main thread and stops
 * the service.
 */
package com.pelredor.bdp.services;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.pelredor.bdp.BDPApplication;
import com.pelredor.bdp.CommonConstant;
import com.pelredor.bdp.R;
import com.pelredor.bdp.utils.FileUtil;
import com.pelredor.bdp.utils.LogUtil;
import com.pelredor.bdp.utils.PropertiesUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/** 
 * 在app运行期间对版本进行更新
 */
public class UpdateService extends Service {

	private static final String TAG = "UpdateService";
	
	/**
	 * Message codes the worker posts to handler; any other code only stops the service.
	 */
	private static final int DOWN_OK = 1;
	private static final int DOWN_ERROR = 0;
	private static final int TIMEOUT = 10 * 1000;
	/**
	 * Shared by the worker (progress) and handler (final state); every notify uses
	 * CommonConstant.NOTIFICATION_ID, so each update replaces the one notification.
	 */
	private NotificationCompat.Builder mBuilder;
	private NotificationManager mNotifyManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Builds prefix + BDPApplication.version_name + ".apk", e.g. "app_" and "2.1" give
		// "app_2.1.apk".
		String fileName = PropertiesUtil.getApkNamePrefix(getApplicationContext());
		FileUtil.createFile(fileName + BDPApplication.version_name + ".apk");
		// 创建一个进度notification来显示下载进度
		createNotification();
		// 创建一个下载线程
		createDownloadThread();
		return super.onStartCommand(intent, flags, startId);
	}

	private void createDownloadThread() {
		LogUtil.i(TAG, "start a thread for downloading update file");
		new Thread(new Runnable() {
			@Override
			public void run() {
				mBuilder.setProgress(100, 0, false);
				mBuilder.setContentText("0%").setContentInfo("正在下载");
				mNotifyManager.notify(CommonConstant.NOTIFICATION_ID,
						mBuilder.build());
				
				try {
					// The URL is the configured download prefix followed by
					// BDPApplication.version_url; size is the number of bytes written to the file.
					long size = downloadUpdateFile(PropertiesUtil.getApkDownloadUrlPrefix(getApplicationContext()) + BDPApplication.version_url, FileUtil.updateFile
							.toString());
					// An empty body counts as failure even though no exception was thrown.
					if (size > 0) {
						if (hasSameSignature(FileUtil.updateFile.toString())) {
							// 下载成功
							handler.obtainMessage(DOWN_OK).sendToTarget();
						} else {
							LogUtil.e(TAG, "signature of downloaded apk does not match");
							// A file with a different signature is deleted so no install prompt
							// points at it.
							FileUtil.updateFile.delete();
							handler.obtainMessage(DOWN_ERROR).sendToTarget();
						}
					} else {
						handler.obtainMessage(DOWN_ERROR).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(TAG, "download error");
					handler.obtainMessage(DOWN_ERROR).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Created together with the service, which Android constructs on the main thread, so
	 * handleMessage runs there and may update the notification and call stopSelf.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_OK:// 下载完成，安装apk
				Uri uri = Uri.fromFile(FileUtil.updateFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
				// it with this install intent.
				PendingIntent notifyIntent = PendingIntent.getActivity(
						UpdateService.this, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				/*
				 * 这个必须调用，否则的话点击notification会无反应，而且想要实现notification需要指定一个PendingIntent
				 * 来接受一个intent作为参数。这样的话当用户点击这个通知的时候当前的Activity就会执行该Intent
				 */
				mBuilder.setContentIntent(notifyIntent);
				mBuilder.setContentText("下载完成")
						.setProgress(0, 0, false);
				mBuilder.setContentInfo("点击安装");
				mNotifyManager.notify(CommonConstant.NOTIFICATION_ID, mBuilder.build());
				// The notification is not tied to the service, so it stays after stopSelf until it
				// is tapped (auto-cancel) or swiped away.
				stopSelf();
				break;

			case DOWN_ERROR:
				// 下载出错
				mBuilder.setContentText("下载失败").setContentInfo("")
						.setProgress(0, 0, false);
				
				mNotifyManager.notify(CommonConstant.NOTIFICATION_ID, mBuilder.build());
				stopSelf();
				break;

			default:
				stopSelf();
				break;
			}
		}
	};

	/**
	 * Streams the response into file, overwriting it, and updates the notification each time the
	 * whole percentage rises by down_step; it returns the bytes read, and only a 404 becomes an
	 * exception here.
	 */
	protected long downloadUpdateFile(String downloadUrl, String file)
			throws Exception {
		int down_step = 1;
		int currentPercent = 0;
		long totalSize = 0;
		long downloadCount = 0;

		URL url = new URL(downloadUrl);
		HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
		httpCon.setConnectTimeout(TIMEOUT);
		httpCon.setReadTimeout(TIMEOUT);
		totalSize = httpCon.getContentLength();
		LogUtil.i(TAG, "the total size of apk file is " + totalSize + " = " + totalSize / 1024 / 1024 + "MB.");
		
		if (httpCon.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
			throw new Exception("failed");
		}

		InputStream is = httpCon.getInputStream();
		FileOutputStream fileOutputStream = new FileOutputStream(file, false);

		byte[] buffer = new byte[1024];
		int readsize = 0;

		while ((readsize = is.read(buffer)) != -1) {
			fileOutputStream.write(buffer, 0, readsize);
			downloadCount += readsize;

			// no progress without a known length (-1) or for a length of 0
			if (totalSize > 0 && 100 * downloadCount / totalSize - currentPercent >= down_step
					) {
				LogUtil.i(TAG, "downloadSize = " + downloadCount);
				// Example: totalSize 2,000,000 and 30,720 bytes read give 100*30720/2000000 = 1,
				// one step above 0, so the bar moves to 1% and the next update waits for 2%.
				currentPercent = (int) (100 * downloadCount / totalSize);
				mBuilder.setProgress(100, currentPercent, false);
				mBuilder.setContentText(100 * downloadCount / totalSize + "%");
				LogUtil.i(TAG, 100 * downloadCount / totalSize + "%");
				mNotifyManager.notify(CommonConstant.NOTIFICATION_ID, mBuilder.build());
			}
		}

		if (httpCon != null) {
			httpCon.disconnect();
		}
		is.close();
		fileOutputStream.close();

		return downloadCount;
	}

	/**
	 * True only if the APK parses, has this app's package name and carries the same set of signing
	 * certificates as the installed copy; any missing piece gives false.
	 */
	private boolean hasSameSignature(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			// Comparing HashSets ignores order, so [A, B] and [B, A] match but [A] and [A, B] do
			// not.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void createNotification() {
		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setAutoCancel(true);
		mBuilder.setContentTitle(getString(R.string.app_name)).setContentText("正在下载")
				.setSmallIcon(R.drawable.ic_9_download);
	}
}
