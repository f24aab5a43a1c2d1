/*
 * Sends one JSON HTTP PUT and reports the result exactly as PostRequestTask reports a POST: status
 * code, body and request id go to MyExecutors.sendMsg, or code 0 on IOException. Unlike the POST
 * task, the client and headers are built before the try block, and the failure text is
 * e.getMessage(), which can be null.
 */
package com.garrotia.iotp.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

final class PutRequestTask implements Runnable {

	private MyExecutors executors;
	private int requestId = 0;
	private String url = null;
	private String payload = null;

	public PutRequestTask(MyExecutors executors, int requestId, String url, String payload) {
		this.executors = executors;
		this.requestId = requestId;
		this.url = url;
		this.payload = payload;
	}

	@Override
	public final void run() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPut httpPut = new HttpPut(this.url);

		Log.i("MyExecutors", "URL:" + this.url);
		Log.i("MyExecutors", "submit entity:" + this.payload);

		httpPut.addHeader("Content-Type", executors.CONTENT_TYPE);
		// The token is read from the static field at run time, so a token set after the task was
		// queued still applies.
		if (!TextUtils.isEmpty(MyExecutors.token)) {
			httpPut.addHeader("Authorization", "Bearer " + MyExecutors.token);
			httpPut.addHeader("charset", "utf-8");
		}

		try {
			// 7000 ms for both the connect and the socket read timeouts, matching the POST task.
			httpclient.getParams().setParameter("http.connection.timeout", 7000);
			httpclient.getParams().setParameter("http.socket.timeout", 7000);

			StringEntity se = new StringEntity(this.payload, "UTF-8");
			// 发送json数据需要设置contentType
			se.setContentType("text/json");
			// 设置请求的格式 contentEncoding
			se.setContentEncoding(new BasicHeader("Content-Type", executors.CONTENT_TYPE));

			httpPut.setEntity(se);

			HttpResponse httpResponse = httpclient.execute(httpPut);
			int httpCode = httpResponse.getStatusLine().getStatusCode();
			// With no charset argument, EntityUtils decodes as ISO-8859-1 when the response
			// declares no charset, whereas the POST task forces UTF-8.
			String httpContent = EntityUtils.toString(httpResponse.getEntity());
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
		} catch (IOException e) {
			Log.e("MyExecutors", "PUT request failed", e);
			// Code 0 separates network failures from real HTTP statuses for the receiving handler.
			this.executors.sendMsg(0, e.getMessage(), this.requestId);
		}
	}
}
