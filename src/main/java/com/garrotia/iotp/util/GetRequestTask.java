/*
 * Sends one HTTP GET to a prebuilt URL on a pool thread and hands the status code and response
 * text to MyExecutors.sendMsg under the caller's message code. The bearer, JSON content type and
 * charset headers are added only when the static token is non-empty. Timeouts of 17000 ms for
 * connecting and reading are set on the params before the client is built from them.
 */
package com.garrotia.iotp.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

final class GetRequestTask implements Runnable
{
  private MyExecutors executors;
  private int messageWhat;
  private String url;

  public GetRequestTask(MyExecutors executors, int messageWhat, String url)
  {
    this.executors = executors;
    this.messageWhat = messageWhat;
    this.url = url;
  }

  public final void run()
  {
    HttpGet get = new HttpGet(this.url);
    if (!TextUtils.isEmpty(MyExecutors.token)) {
        get.addHeader("Authorization", "Bearer " + MyExecutors.token);
        get.addHeader("Content-Type","application/json");
        get.addHeader("charset","utf-8");
    }
    BasicHttpParams params = new BasicHttpParams();
    HttpConnectionParams.setSoTimeout(params, 17000);
    HttpConnectionParams.setConnectionTimeout(params, 17000);
    HttpClient client = new DefaultHttpClient(params);
    try {
    	HttpResponse response = client.execute(get);
    	int statusCode = response.getStatusLine().getStatusCode();
    	String result = EntityUtils.toString(response.getEntity(), "UTF-8");
    	// Every status, including 4xx and 5xx, is forwarded with its body, so the receiver must
    	// check the code itself.
    	switch (statusCode) {
		case HttpURLConnection.HTTP_OK :
		case HttpURLConnection.HTTP_CREATED:
		case HttpURLConnection.HTTP_ACCEPTED:
			this.executors.sendMsg(statusCode, result, this.messageWhat);
			break;
		default:
			this.executors.sendMsg(statusCode, result, this.messageWhat);
			break;
		}
	} catch (IOException e) {
		Log.e("MyExecutors", "GET Response IOException error :" + e.getMessage());
		// An I/O failure, such as a timeout after 17000 ms, is reported as 503 with the exception
		// text in place of a body.
		this.executors.sendMsg(HttpURLConnection.HTTP_UNAVAILABLE, e.toString(), this.messageWhat);
	}
  }
}
