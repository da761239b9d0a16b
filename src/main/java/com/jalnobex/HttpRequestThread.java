/*
 * Runs one blocking HTTP GET or POST on its own thread and reports the outcome by writing into a
 * map that the caller supplies. The constructor used fixes the mode, and run dispatches on it.
 * Each path reads the whole response body into a byte array. Every outcome sets "HTTP_FINISHED" to
 * "SUCCESS" or "FALSE". GET stores the body under "DOGET_KEY_INPUTSTREAM" and the status under
 * "HTTP_STATUS_CODE", while POST stores the body under "DOPOST_KEY_RETURNBYTES". All instances
 * share one lazily built static client backed by a thread-safe connection pool.
 */
package com.jalnobex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

final class HttpRequestThread extends Thread {
	/**
	 * 0 means GET and 1 means POST; only the constructors set it, so run sees one of these two
	 * values.
	 */
	private int mode;
	private String url;
	private byte[] postData;
	/**
	 * Owned by the caller, who reads the outcome from it once the thread ends. Failure paths put
	 * null values, so the map must accept null values, as HashMap does.
	 */
	private Map resultMap;

	/**
	 * Created on first use by getHttpClient and then shared by every instance and thread.
	 */
	private static HttpClient client;

	// 请求方式为get
	public HttpRequestThread(String url, Map resultMap) {
		this.url = url;
		this.resultMap = resultMap;
		mode = 0;
	}

	// 请求方式为post
	public HttpRequestThread(String url, byte[] postData, Map resultMap) {
		this.url = url;
		this.postData = postData;
		mode = 1;
		this.resultMap = resultMap;
	}

	private void postRequest() {
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			HttpPost httpRequest = new HttpPost(url);
			httpRequest.setEntity(new ByteArrayEntity(postData));
			HttpResponse httpResponse = getHttpClient().execute(httpRequest);
			// Only status 200 counts as success for POST. The body of any other response is read to
			// its end and dropped, which gives its connection back to the pool.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				EntityUtils.consume(httpResponse.getEntity());
				failWithStreams(null, null);
				return;
			}
			is = httpResponse.getEntity().getContent();
			if (is != null) {
				int len;
				baos = new ByteArrayOutputStream();
				byte[] buf = new byte[100];
				// Copies in 100-byte chunks until read returns -1; a 250-byte body takes reads of
				// 100, 100 and 50.
				while ((len = is.read(buf, 0, buf.length)) > 0) {
					baos.write(buf, 0, len);
				}
				resultMap.put(
						"DOPOST_KEY_RETURNBYTES",
						baos.toByteArray());
				resultMap.put(
						"HTTP_FINISHED", "SUCCESS");
				// After closing, the reference is cleared so that a later failure path does not
				// close the stream again.
				is.close();
				is = null;
				baos.close();
			} else {
				failWithStreams(is, baos);
				return;
			}
		} catch (SocketTimeoutException e) {
			// Every exception, including a timeout after the 2000 ms read limit, ends the same
			// way: the map is marked failed and any open streams are closed.
			failWithStreams(is, baos);
			return;
		} catch (UnsupportedEncodingException e) {
			failWithStreams(is, baos);
			return;
		} catch (ClientProtocolException e) {
			failWithStreams(is, baos);
			return;
		} catch (IOException e) {
			failWithStreams(is, baos);
			return;
		} catch (Exception e) {
			failWithStreams(is, baos);
			return;
		}
	}

	/**
	 * 只用来表示此请求失败，并将返回的数据清空
	 */
	private void failWithStream(InputStream is) {
		resultMap.put("HTTP_FINISHED", "FALSE");
		resultMap.put("DOGET_KEY_INPUTSTREAM", null);
		//关闭输入流
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 只用来表示此请求失败，将返回的数据清空并关闭流
	 */
	private void failWithStreams(InputStream is, ByteArrayOutputStream baos) {
		// An exception can still land here after a success was recorded, for example if closing
		// the stream throws; the outcome is then overwritten with "FALSE" and the body is cleared.
		resultMap.put("HTTP_FINISHED", "FALSE");

		resultMap.put("DOPOST_KEY_RETURNBYTES", null);
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (baos != null) {
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized so that concurrent first calls build only one client. Expect-continue makes a
	 * POST send its headers first and wait for the server's go-ahead before sending the body. The
	 * scheme registry supplies ports 80 and 443 when a URL gives none.
	 */
	private static synchronized HttpClient getHttpClient() {
		if (null == client) {
			BasicHttpParams params = new BasicHttpParams();
			// 设置一些基本参数
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpProtocolParams.setUserAgent(params, "");
			// 超时设置
			/* 从连接池中取连接的超时时间 */
			ConnManagerParams.setTimeout(params, 1000);
			/* 连接超时 */
			HttpConnectionParams.setConnectionTimeout(params, 2000);
			/* 请求超时 */
			HttpConnectionParams.setSoTimeout(params, 2000);
			// 设置我们的HttpClient支持HTTP和HTTPS两种模式
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// 使用线程安全的连接管理来创建HttpClient
			ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(params, schReg);
			client = new DefaultHttpClient(conMgr, params);
		}
		return client;
	}

	@Override
	public final void run() {
		switch (mode) {
		case 0: {
			InputStream is = null;
			ByteArrayOutputStream baos = null;
			HttpResponse httpResponse = null;
			// If the response carries no entity, getEntity returns null, and the resulting
			// NullPointerException ends in the generic catch as a failure.
			try {
				// get请求
				HttpGet httpRequest = new HttpGet(url);
				// 发送请求，得到响应
				httpResponse = getHttpClient().execute(httpRequest);
				is = httpResponse.getEntity().getContent();
				if (is != null) {
					int len;
					baos = new ByteArrayOutputStream();
					byte[] buf = new byte[100];
					while ((len = is.read(buf, 0, buf.length)) > 0) {
						baos.write(buf, 0, len);
					}
					// The status is stored whatever its value, so a 404 page with a body still
					// counts as "SUCCESS"; callers must check this code.
					resultMap.put(
							"HTTP_STATUS_CODE", httpResponse.getStatusLine().getStatusCode());
					resultMap.put(
							"DOGET_KEY_INPUTSTREAM", baos.toByteArray());
					resultMap.put(
							"HTTP_FINISHED", "SUCCESS");
					is.close();
					is = null;
					baos.close();
				} else {
					failWithStream(is);
					return;
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
				failWithStream(is);
				return;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				failWithStream(is);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				failWithStream(is);
				return;
			} catch (Exception ex) {
				ex.printStackTrace();
				failWithStream(is);
				return;
			}
			break;
		}
		case 1: {
			postRequest();
			break;
		}
		}
	}
}
