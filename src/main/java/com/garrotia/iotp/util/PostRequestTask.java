/*
 * Sends one JSON HTTP POST through Apache HttpClient and passes the status code, response body and
 * request id back through MyExecutors.sendMsg. A Bearer Authorization header is added only when
 * the static MyExecutors.token is non-empty. On IOException, sendMsg instead receives code 0 and
 * the exception text.
 */
package com.garrotia.iotp.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

final class PostRequestTask implements Runnable {
	private MyExecutors executors;
	private int requestId = 0;
	private String payload = null;
	private String url = null;

	public PostRequestTask(MyExecutors executors, int requestId, String url, String payload) {
		this.executors = executors;
		this.requestId = requestId;
		this.payload = payload;
		this.url = url;
	}

	@Override
	public final void run() {
		try {
			// A new client is created for every request, so no connection is reused between runs.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(this.url);

			Log.i("MyExecutors", "URL:" + this.url);
			Log.i("MyExecutors", "submit entity:" + this.payload);

			httppost.addHeader("Content-Type", executors.CONTENT_TYPE);
			if (!TextUtils.isEmpty(MyExecutors.token)) {
				httppost.addHeader("Authorization", "Bearer " + MyExecutors.token);
				httppost.addHeader("charset", "utf-8");
			}
			// Sets 7000 ms for both connecting and waiting on the socket, so one request can block
			// for about 7 s in each phase.
			httpclient.getParams().setParameter("http.connection.timeout", 7000);
			httpclient.getParams().setParameter("http.socket.timeout", 7000);

			// The constructor throws UnsupportedEncodingException, an IOException, which the catch
			// below handles.
			StringEntity se = new StringEntity(this.payload, "UTF-8");
			// 发送json数据需要设置contentType
			se.setContentType("text/json");
			// 设置请求的格式 contentEncoding
			se.setContentEncoding(new BasicHeader("Content-Type", executors.CONTENT_TYPE));

			httppost.setEntity(se);

			HttpResponse httpResponse = httpclient.execute(httppost);
			int httpCode = httpResponse.getStatusLine().getStatusCode();
			String httpContent = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

			// Success and error statuses are forwarded the same way, so callers must tell 2xx from
			// other codes themselves.
			switch (httpCode) {
			case 200:
			case 201:
			case 202:
				this.executors.sendMsg(httpCode, httpContent, this.requestId);
				break;
			default:
				this.executors.sendMsg(httpCode, httpContent, this.requestId);
				break;
			}
		} catch (IOException ex) {
			Log.e("MyExecutors", "request failed:" + ex.toString());
			// Code 0 marks a transport failure rather than an HTTP status, and the body slot
			// carries the exception text.
			this.executors.sendMsg(0, ex.toString(), this.requestId);
		}
	}
}
