/*
 * Sends the app's HTTP requests. For get and post, onStart runs first, the request then runs on a
 * pool of background threads, and onSuccess or onFailure is posted back to the main thread.
 * getSync runs the same request on the caller's thread instead. Every path goes through execute,
 * which sends POST parameters as a form body and reads the whole answer as text, decoded with the
 * charset named in Content-Type.
 */
package com.sd.wisdomcommercial.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 精简的 afinal FinalHttp: 请求在后台线程中用 HttpURLConnection 执行, POST 以表单提交,
 * 回调通过主线程的 Handler 在 UI 线程中执行。
 */
public class FinalHttp {

	/**
	 * A connect or read that passes its limit fails with an IOException, which async calls report
	 * as onFailure with errorNo 0.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;
	private static final Pattern CHARSET = Pattern.compile("charset=([^;\\s]+)", Pattern.CASE_INSENSITIVE);

	/**
	 * At most three requests run at once and the rest wait in the queue. The threads are daemons,
	 * so they do not keep the process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		private int count = 0;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp #" + (++count));
			t.setDaemon(true);
			return t;
		}
	});

	private static Handler mainHandler;

	/**
	 * Synchronized lazy creation gives every thread the same Handler, bound to the main looper.
	 */
	private static synchronized Handler mainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	/** 异步 POST, params 可以为 null */
	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send("POST", url, params, callBack);
	}

	/** 异步 GET */
	public <T> void get(String url, AjaxCallBack<T> callBack) {
		send("GET", url, null, callBack);
	}

	/**
	 * 同步 GET, 在调用线程中执行; 失败(网络错误或非 2xx 状态)时返回 null
	 */
	public String getSync(String url) {
		try {
			Response response = execute("GET", url, null);
			// A non-2xx answer returns null, even though its error body was read.
			return response.isOk() ? response.body : null;
		} catch (IOException e) {
			return null;
		}
	}

	private <T> void send(final String method, final String url, final AjaxParams params,
			final AjaxCallBack<T> callBack) {
		// Called on the main thread, onStart runs at once; from any other thread it is posted, and
		// it still sits ahead of the result on the same Handler.
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onStart();
				}
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Response response = null;
				Throwable error = null;
				try {
					response = execute(method, url, params);
				} catch (Throwable e) {
					error = e;
				}
				final Response r = response;
				final Throwable err = error;
				mainHandler().post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						// A null callback still sends the request; only the reporting is skipped.
						if (callBack == null) {
							return;
						}
						if (err != null) {
							// When the exception has no message, strMsg is the text "null".
							callBack.onFailure(err, 0, String.valueOf(err.getMessage()));
						} else if (!r.isOk()) {
							// For example, a 404 with message Not Found gives errorNo 404 and
							// strMsg "404 Not Found". The error body is not passed on.
							callBack.onFailure(new HttpException(), r.status, r.status + " " + r.message);
						} else {
							// The unchecked cast means T must accept a String.
							callBack.onSuccess((T) r.body);
						}
					}
				});
			}
		});
	}

	private static void runOnUi(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler().post(r);
		}
	}

	private static Response execute(String method, String url, AjaxParams params) throws IOException {
		URL u = new URL(url);
		if (u.getPath().isEmpty()) { // 与 Android 相同: 空路径按 "/" 请求
			u = new URL(u.getProtocol(), u.getHost(), u.getPort(), "/" + u.getFile());
		}
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			conn.setInstanceFollowRedirects(true);
			if ("POST".equals(method)) {
				// Null params send an empty body. Fixed-length mode sets Content-Length to the
				// encoded byte count.
				byte[] body = (params == null ? "" : params.getParamString()).getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			Response response = new Response();
			response.status = conn.getResponseCode();
			response.message = conn.getResponseMessage();
			// The error stream may be null, and that gives an empty body.
			InputStream in = response.isOk() ? conn.getInputStream() : conn.getErrorStream();
			response.body = in == null ? "" : read(in, charset(conn.getContentType()));
			return response;
		} finally {
			// Runs on both success and exception, so the connection is always released.
			conn.disconnect();
		}
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			Matcher m = CHARSET.matcher(contentType);
			if (m.find()) {
				// For example, text/html; charset="GBK" gives GBK once the quotes are stripped.
				return m.group(1).replace("\"", "");
			}
		}
		return "UTF-8";
	}

	private static String read(InputStream in, String charset) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Reads to the end of the stream, holding the whole body in memory.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), charset);
		} finally {
			in.close();
		}
	}

	private static class Response {
		int status;
		String message;
		String body;

		boolean isOk() {
			// Any status outside 200 to 299 counts as a failure.
			return status >= 200 && status < 300;
		}
	}

}
