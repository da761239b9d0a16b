/*
 * Runs an HTTP GET on the first URL on a background thread and hands the response text to the
 * listener, which must be set before execute because doInBackground calls it directly on that
 * worker thread.
 */
package com.sd.wisdomcommercial.util;

import android.os.AsyncTask;

public class AsyncTaskUtil extends AsyncTask<String, Void,String> {
	
	private AsyncLinsener listener;
	public void setListener(AsyncLinsener listener)
	{
		this.listener= listener;
	}

	@Override
	protected String doInBackground(String... urls) {
		String result = FinalHttpUtils.httpGetUitl(urls[0]);
		listener.responseResult(result);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	interface AsyncLinsener
	{
		void responseResult(String result);
	}
}
