/*
 * Checks whether the server's version is newer than the installed one and, if the user agrees,
 * opens the update address in a viewer. The constructor registers a receiver for download-complete
 * broadcasts. That receiver queries DownloadManager for the latest entry and asks the system to
 * open its local file as an APK. The version check compares Common.VERSION_NUMBER, filled by the
 * system-properties request, against the installed versionCode.
 */
package com.sd.wisdomcommercial.util;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class UpdateApp {
	private long downLoadId = 0;
	Context context;
	DownloadManager download;
	private DownLoadBroadcast receiver;

	public UpdateApp(Context context) {
		this.context = context;
		this.download = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		this.receiver = new DownLoadBroadcast();
		// Registered at construction, so each instance listens for completed downloads.
		context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	public void startUpdate(boolean home) {
		if (checkVersion()) {
			showAlertDialog();
		} else {
			// With home false a toast reports that the app is current; with home true nothing is
			// shown.
			if (!home) {
				Tools.tosat(context,"已是最新版本");
			}
		}

	}

	private void showAlertDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		dialog.setTitle("更新");
		dialog.setMessage("有新版本更新，是否更新？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				gotoDownload();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.create().show();
	}

	private void gotoDownload() {
		String urls = "http://server.example:8092/resource";
		// downLoadId keeps its initial zero in this class, so the address opens whenever the user
		// confirms.
		if (downLoadId == 0) {
			// The server's relative update path is appended directly after the fixed resource
			// base, so it needs its own leading slash.
			String url = urls + Common.APP_UPDATE_URL;
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		}
	}

	private boolean checkVersion() {
		if (TextUtils.isEmpty(Common.VERSION_NUMBER))
			return false;
		// A server version of 2.0 beats versionCode 1 and brings up the dialog; a non-numeric
		// value makes Float.valueOf throw NumberFormatException.
		return Float.valueOf(Common.VERSION_NUMBER) > getversion();
	}

	public int getversion() {
		// Falls back to 1 if the package lookup fails.
		int version = 1;
		try {
			PackageInfo packInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			version = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

		private void queryDownloadStatus(Intent intent) {
			String action = intent.getAction();
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				String downUri = "";
				// Queries every download and takes the last row; with no rows the URI stays empty.
				Cursor c = download.query(new DownloadManager.Query());
				if (c.getCount() > 0) {
					c.moveToLast();
					downUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				}
				c.close();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(downUri),
						"application/vnd.android.package-archive");
				context.startActivity(i);

			}
		}

		class DownLoadBroadcast extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				queryDownloadStatus(intent);
			}

		}

		private void unInstallApp() {
			Uri packageURI =Uri.parse(context.getPackageName());
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
			context.startActivity(uninstallIntent);
		}

}
