/*
 * Sends one HTTP DELETE to a prebuilt URL on a pool thread and passes the status and response text
 * to MyExecutors.sendMsg under the caller's message code. The static token is read when the task
 * runs, not when it is built. A normal return and a caught I/O failure each end in one sendMsg
 * call.
 */
package com.garrotia.iotp.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

final class DeleteRequestTask implements Runnable
{
  private MyExecutors executors;
  private int messageWhat;
  private String url;

  public DeleteRequestTask(MyExecutors executors, int messageWhat, String url)
  {
    this.executors = executors;
    this.messageWhat = messageWhat;
    this.url = url;
  }

  public final void run()
  {
    HttpClient client = new DefaultHttpClient();
    HttpDelete delete = new HttpDelete(this.url);
    // The JSON content type is sent even without a token; only the bearer and charset headers
    // depend on it.
    delete.addHeader("Content-Type", this.executors.CONTENT_TYPE);
    if (!TextUtils.isEmpty(MyExecutors.token)) {
    	delete.addHeader("Authorization", "Bearer " + MyExecutors.token);
    	delete.addHeader("charset", "utf-8");
    }
    // Connect and read timeouts are both 7000 ms.
    client.getParams().setParameter("http.connection.timeout", Integer.valueOf(7000));
    client.getParams().setParameter("http.socket.timeout", Integer.valueOf(7000));
    try {
    	HttpResponse response = client.execute(delete);
    	String result = EntityUtils.toString(response.getEntity(), "UTF-8");
    	int statusCode = response.getStatusLine().getStatusCode();
    	switch (statusCode) {
		case HttpURLConnection.HTTP_OK:
		case HttpURLConnection.HTTP_CREATED:
		case HttpURLConnection.HTTP_ACCEPTED:
			executors.sendMsg(statusCode, result, this.messageWhat);
			break;
		default:
			executors.sendMsg(statusCode, result, this.messageWhat);
			break;
		}
	} catch (IOException e) {
		Log.e("MyExecutors", "Post method response 异常: " + e.getMessage());
		// A network failure or timeout is reported as status 503 with the exception text in place
		// of a body.
		executors.sendMsg(HttpURLConnection.HTTP_UNAVAILABLE, e.toString(), this.messageWhat);
	}
  }
}
