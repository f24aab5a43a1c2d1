/*
 * Runs a background login loop when the service is started. Credentials stored locally are loaded
 * into a UserInfo, then a new thread makes up to ten passes, posting a login request with the
 * JPush registration ID whenever the device has a connection. Each request is turned into JSON and
 * handed to the shared executor as a PostRunner, which writes back to retryCount: a status of 200,
 * 201, 400, 403 or 404 ends the loop, while a transport error caps the remaining passes at five.
 * The loop thread and the runners share the fields retryCount and logining.
 */
package com.peldetro.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.peldetro.data.EnumEvent;
import com.peldetro.data.UserInfo;
import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.peldetro.widget.MyExecutors;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.ComBase;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class MyPushService extends Service{

    private String TAG = getClass().getSimpleName();
    /**
     * Set by login() and cleared nowhere here, so once any attempt has been made every later pass
     * sleeps 60 seconds instead of 15.
     */
    private boolean logining = false;
    /**
     * Passes left for the login loop; the loop takes one per pass, and PostRunner may set it to 0
     * or lower it to 5 from another thread.
     */
    private int retryCount = 10;
    private UserInfo mUserInfo = new UserInfo();
    private static final String CONTENT_TYPE = "application/json";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Credentials must be loaded before the thread starts, since login() reads them from
        // mUserInfo.
        intiData();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Example: with no network on all ten passes, login() never runs and the thread
                // ends after 10 × 15 s = 150 s.
                while(retryCount > 0) {
                    retryCount--;
                    //网络状况良好，发起登陆请求。
                    if(ComBase.isConn(getBaseContext())) {
                       login();
                    }
                    try {
                        if(logining) {
                            // The POST runs asynchronously, so this wait gives it time to finish
                            // and possibly zero retryCount before the loop condition is checked
                            // again.
                            Thread.sleep(60 * 1000);
                        }else {
                            Thread.sleep(15 * 1000);
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                Lg.i(TAG,"自启登陆结束");
            }
        }).start();
        // Each start call reloads the data and spawns another loop thread working on the same
        // retryCount.
        return super.onStartCommand(intent, flags, startId);
    }

    private void login() {
        logining = true;
        String userUdid = JPushInterface.getUdid(this);
        Lg.i(TAG,"极光Udid :" +  userUdid);
        String userRegistrationID = JPushInterface.getRegistrationID(getApplicationContext());
        Lg.i(TAG,"RegistrationID :" + userRegistrationID);

        //本地数据保存
        MySampleDate.get().saveStringValue("JPushId", userRegistrationID);
        // The registration ID is kept both locally and on mUserInfo, which supplies channelId
        // below.
        mUserInfo.setPushID(userRegistrationID);

        //HTTP登陆数据加载
        HashMap<String, String> map = new HashMap<>();
        map.put("username",         mUserInfo.getUsername());
        map.put("password",         mUserInfo.getUserPassword());
        map.put("channelId",        mUserInfo.getPushID());
        map.put("deviceType",       "3");

        // An empty fromKey means PostRunner sends no Authorization header.
        Post("login", map, EnumEvent.UserLoginEvent.getInt(), "");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public MyPushService() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void intiData() {
        //获取本地数据
        mUserInfo.setUsername(MySampleDate.get().getStringValue("LoginAccount"));
        mUserInfo.setRemember(MySampleDate.get().getBooleanValue("RememberPassword"));
        mUserInfo.setUserPassword(MySampleDate.get().getStringValue("Password"));

    }

    public void Post(final String path, HashMap<String, String> params, int event, String fromKey) {
        //字符串，json数组(多个参数经编码后连接串)

        String jsonString = ComBase.tranToJson(params);
        // When the params cannot be turned into JSON the request is dropped and retryCount is
        // untouched, so the loop just tries again on its next pass.
        if(null == jsonString) {
            return;
        }

        String nUrl = HttpUtil.mUrl + path;
        //启动事件线程， 完成吸收业务 和 结果返回
        MyExecutors.getInstace().submit(new PostRunner(nUrl, jsonString, event, fromKey));
    }


    /**
     * 事件线程
     *
     * 提供事件执行的队列. 可进行异步队列的执行
     *
     */
    private class PostRunner implements Runnable {

        String paramVar;
        String nUrl;
        int eventCode;
        String toKey;

        public PostRunner(String nUrl, String paramVar, int eventCode, String toKey) {

            this.paramVar = paramVar;
            this.nUrl = nUrl;
            this.eventCode = eventCode;
            this.toKey = toKey;//Bearer 授权令牌，为空时不发送
        }

        @Override
        public void run() {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost httpRequest = new HttpPost(nUrl);

                Log.i(TAG, "URL:" + nUrl);

                httpRequest.addHeader("Content-Type", CONTENT_TYPE);
                // toKey must not be null; an empty string skips both the bearer token and the
                // charset header.
                if(!toKey.isEmpty()) {
                    httpRequest.addHeader("Authorization", "Bearer " + toKey);
                    httpRequest.addHeader("charset", "utf-8");
                }

                // Connect and read timeouts are each 7 seconds, well inside the loop's 60-second
                // wait after an attempt.
                client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 7000);
                client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 7000);
                StringEntity reqEntity = new StringEntity(paramVar, HTTP.UTF_8); //使用UTF-8防止中文乱码
                reqEntity.setContentType("text/json");
                reqEntity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, CONTENT_TYPE));
                httpRequest.setEntity(reqEntity);

                //取得响应对象
                HttpResponse resp = client.execute(httpRequest);

                int statusCode = resp.getStatusLine().getStatusCode();
                //获取响应信息
                String resultString = EntityUtils.toString(resp.getEntity());


                Lg.i(TAG, "Post method response code:" + String.valueOf(statusCode));
                Lg.i(TAG, "event :" + EnumEvent.intMapValue(eventCode));
                Lg.i(TAG, "result:" + ComBase.transferUTF8(resultString));

                // Any other code, such as 500, leaves retryCount alone so the loop keeps going.
                switch (statusCode) {
                    case HttpStatus.SC_OK:
                    case HttpStatus.SC_CREATED:
                    case HttpStatus.SC_FORBIDDEN://403
                    case HttpStatus.SC_NOT_FOUND://404
                    case HttpStatus.SC_BAD_REQUEST://400

                        // These answers count as final; zero ends the loop once its current sleep
                        // is over.
                        retryCount = 0;
                        break;


                }

            } catch (UnsupportedEncodingException | ClientProtocolException e) {
                Lg.e(TAG, "event :" + EnumEvent.intMapValue(eventCode));
                Lg.e(TAG, "Post method response 异常: " + e.getMessage());

                // Math.min only ever lowers the count: with 8 passes left it becomes 5, with 3
                // left it stays 3.
                retryCount = Math.min(retryCount, 5);
            } catch (IOException e) {
                Lg.e(TAG, "event :" + EnumEvent.intMapValue(eventCode));
                Lg.e(TAG, "Post method response 异常:" + e.getMessage());

                retryCount = Math.min(retryCount, 5);
            }

        }
    }
}
