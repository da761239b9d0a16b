/*
 * Checks for a newer app version, downloads it and hands it to the system installer. start()
 * compares the version number cached in Common.VERSION_NUMBER with the installed versionCode and,
 * when it is higher, posts message 1 so the handler shows the update prompt. Accepting the prompt
 * opens a progress dialog and downloads on a worker thread into one fixed file on external
 * storage. down() then checks that file's package name and signatures against the installed app
 * before launching the installer. A failed download or a failed check shows the retry prompt
 * (message 2), which starts the same download again.
 */
package com.sd.wisdomcommercial.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.widget.Toast;

import com.sd.wisdomcommercial.R;
import com.sd.wisdomcommercial.afinal.FinalHttp;
import com.sd.wisdomcommercial.widget.MyPopWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateCode {

	private Context ctx;
	/**
	 * Holds whichever prompt was built last, the update prompt or the retry prompt, so that
	 * isPopShow() can report on it.
	 */
	private MyPopWindow dialog; // 提示框
	/**
	 * Last computed download percentage, from 0 to 100; a new progress dialog starts from this
	 * value.
	 */
	private int progress;
	private CustomProgressDialog progressDialog; // 进度条

	private int newVerCode = 0; // 保存最新版本号
	private String newVerName = ""; // 新版本名字
	/**
	 * Replaced in the constructor by getVerCode(), which gives -1 if the package lookup fails.
	 */
	private int vercode = 1;// 最初的版本号
	/*
	 * 是否显示提示信息
	 */
	boolean isToast = false;
	private FinalHttp fh = new FinalHttp();

	private String url = "http://jkb.shop.example:8092/resource"; // 获取下载app的url

	private static String TAG = "updateCode"; // 调试用

	/**
	 * 需要更新时 提交handler处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				doNewVersionUpdate();
				break;
			case 2:
				afreshUpdate();
				break;
			}
		}
	};

	/**
	 * 检测更新，重写构造方法
	 */
	public UpdateCode(Context ctx) {
		this.ctx = ctx;
		vercode = getVerCode();
	}

	/**
	 * 
	 * @param ctx
	 * @param isToast
	 *            是否提示信息
	 */
	public UpdateCode(Context ctx, boolean isToast) {
		this.ctx = ctx;
		vercode = getVerCode();
		this.isToast = isToast;
	}

	/**
	 * 开始检测是否有更新
	 */
	public void start() {

		// Returns without a prompt or toast when no version number is cached.
		getServerVerCode(); // 判断是否有新版本

	}

	/**
	 * 开始下载更新
	 */
	public void downAppFile() {
		doNewVersionUpdate();
	}

	/**
	 * 根据缓存的版本信息，判断是否有更新
	 */
	private void getServerVerCode() {
		/**
		 * 从application(应用缓存)中获取
		 */
		if(!TextUtils.isEmpty(Common.VERSION_NUMBER)){
			// The cached text must be numeric. For example, "3.0" against an installed versionCode
			// of 2 gives 3.0 > 2, so the prompt is shown; "2" against 2 is not higher and only
			// toasts.
			if(Float.valueOf(Common.VERSION_NUMBER)>vercode){
				newVerName = Common.VERSION_NUMBER;
				// Sent through the handler, so the dialog opens on the handler's thread rather
				// than inline.
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}else{
				if (isToast)
					Toast.makeText(ctx, ctx.getString(R.string.already_new_version),
					Toast.LENGTH_SHORT).show();
			}
		}

		
		
	}

	/**
	 * 初始下载，出错重新下载
	 */
	private void afreshUpdate() {
		// Builds the retry prompt used after a failed download or a rejected package; its positive
		// button repeats the same download.
		StringBuffer sb = new StringBuffer(); // 对话框提示信息
		sb.append("网络异常,");
		sb.append("是否重新下载?");
		// 对话框
		dialog = new MyPopWindow(ctx, sb.toString(),
				new MyPopWindow.PopClickLisenner() {

					@Override
					public void onPositive() {
						progressDialog = new CustomProgressDialog(ctx);
						progressDialog.setProgress(progress);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setCancelable(false);
						downFile(url + Common.APP_UPDATE_URL);
					}

					/**
					 * 不更新时按钮
					 */
					@Override
					public void onNegative() {
						dialog.dissmiss();
					}
				});
		dialog.setPositiveText(ctx.getString(R.string.re_attempt));
		dialog.setNegetiveText(ctx.getString(R.string.not_update));
		dialog.setOutSiteClickFalse();
		dialog.updatePopshow();
	}

	/**
	 * 显示对话框，通知用户更新替换旧版本
	 */
	private void doNewVersionUpdate() {
		String verName = getVerName();
		StringBuffer sb = new StringBuffer();
		sb.append("软件更新");
		sb.append("\n\n");
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(", 发现新版本:");
		sb.append(newVerName);
		sb.append(", 是否更新?");
		SpannableString titleText = new SpannableString(sb.toString());
		// Enlarges the first four characters, the heading text appended first, to 1.15 times
		// normal size.
		titleText.setSpan(
				new RelativeSizeSpan(Float.valueOf("1.15").floatValue()), 0, 4,
				0);
		// 对话框
		dialog = new MyPopWindow(ctx, titleText,
				new MyPopWindow.PopClickLisenner() {

					@Override
					public void onPositive() {
						// A new non-cancellable progress dialog is made for each attempt, so the
						// user cannot dismiss it while the download runs.
						progressDialog = new CustomProgressDialog(ctx);
						progressDialog.setProgress(progress);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setCancelable(false);
						downFile(url + Common.APP_UPDATE_URL);
					}

					/**
					 * 不更新时按钮
					 */
					@Override
					public void onNegative() {
						dialog.dissmiss();
					}
				});
		dialog.setPositiveText(ctx.getString(R.string.update));
		dialog.setNegetiveText(ctx.getString(R.string.not_update));
		dialog.setOutSiteClickFalse();
		dialog.updatePopshow();
	}

	/**
	 * 判断提示框是否显示
	 * 
	 * @return
	 */
	public boolean isPopShow() {
		// Returns false before any prompt has been built.
		if (dialog != null) {
			return dialog.isPopShowing();
		} else {
			return false;
		}
	}

	/***
	 * 下载新文件
	 */
	private void downFile(final String url) {

		// The dialog is shown on the caller's thread before the worker thread starts reading.
		progressDialog.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);

				HttpResponse response;

				try {
					response = client.execute(get);

					HttpEntity entity = response.getEntity();
					// Can be zero or negative when the server does not send a length; in that case
					// the bar is not updated.
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;

					if (is != null) {

						File file = new File(
								Environment.getExternalStorageDirectory(),
								"zhsh/jukebao.apk"); // 名字
						// The folder is made at start only if storage was mounted then.
						file.getParentFile().mkdirs();
						fileOutputStream = new FileOutputStream(file);

						byte[] buffer = new byte[1024];
						int len = -1;
						int count = 0;
						while ((len = is.read(buffer)) != -1) {
							fileOutputStream.write(buffer, 0, len);
							count += len;
							if (length > 0) {
								// Percentage of bytes received. For example, 512000 of 1024000
								// bytes gives 0.5 * 100 = 50.
								progress = (int) (((float) count / length) * 100);

								// 更新进度
								progressDialog.setProgress(progress);
							}
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}

					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// On an I/O failure the progress dialog is closed and message 2 opens the
					// retry prompt through the handler.
					progressDialog.cancel();
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
					e.printStackTrace();
				}

			}
		}.start();

	}

	private void down() {
		// Posted to the handler so the check and the next dialog run on its thread rather than the
		// download thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				progressDialog.cancel();
				File file = new File(Environment.getExternalStorageDirectory(),
						"zhsh/jukebao.apk");
				if (hasInstalledSignature(file)) {
					update();
				} else {
					// Deletes a package that fails the check, so it is never passed to the
					// installer.
					file.delete();
					afreshUpdate();
				}
			}
		});
	}

	/**
	 * 判断下载的安装包与当前应用的包名和签名是否一致
	 */
	private boolean hasInstalledSignature(File file) {
		PackageManager pm = ctx.getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(),
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Rejects the archive when it cannot be parsed, carries no signatures, or declares a
			// different package name from this app.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null
					|| !ctx.getPackageName().equals(archive.packageName)) {
				return false;
			}
			// Compares the two signature arrays element by element and in order, so both the count
			// and each signature must match.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 安装新版本
	 */
	private void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "zhsh/jukebao.apk")),
				"application/vnd.android.package-archive");
		ctx.startActivity(intent);

	}

	/**
	 * 获取版本号
	 */
	public int getVerCode() {
		int verCode = -1;
		try {
			// Returns -1 when the lookup throws NameNotFoundException.
			verCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return verCode;
	}

	/**
	 * 获取版本名
	 */
	public String getVerName() {
		String verName = "";
		try {
			// Returns an empty string when the lookup fails.
			verName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}

		return verName;
	}

}
