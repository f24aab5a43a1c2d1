/*
 * Routes HTTP results, posted as Android messages, to the processor registered under the message's
 * what code, choosing success or error by status.
 */
package com.garrotia.iotp.util;

import android.os.Handler;
import android.os.Message;

import com.garrotia.iotp.message.IMessageProcessor;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

final class ResponseHandler extends Handler
{
  private MyExecutors executors;
  private WeakReference executorsRef;

  public ResponseHandler(MyExecutors executors)
  {
    this.executors = executors;
    this.executorsRef = new WeakReference(executors);
  }

  public final void handleMessage(Message msg)
  {
    if (((MyExecutors)this.executorsRef.get() == null))
      return;
    super.handleMessage(msg);
    int code = msg.arg1;
    String result = (String)msg.obj;
    int what = msg.what;
    // Processors are keyed by the decimal string of what, so what 7 looks up "7".
    IMessageProcessor processor = (IMessageProcessor)this.executors.processors.get(Integer.toString(what));
    // Only 200, 201 and 202 count as success; any other status, such as 204 or 404, goes to
    // onError.
    switch (code) {
	case HttpURLConnection.HTTP_OK:
	case HttpURLConnection.HTTP_CREATED:
	case HttpURLConnection.HTTP_ACCEPTED:
		processor.onSuccess(code, result, what);
		break;
	default:
		processor.onError(code, result, what);
		break;
	}
  }
}
