/*
 * Sends signed JSON requests (POST, PUT, DELETE, GET), multipart uploads and image downloads on a
 * shared executor, then hands each result back through a Handler to the caller's callback. A
 * caller creates an instance, sets OnHttpCallback or onObtainBitMapListener, then calls a request
 * method with a path relative to mUrl, a parameter map, an event code and an optional bearer
 * token. Each request method builds the query with encryptValue, which adds appKey, timestamp,
 * nonce, version and an HMAC-MD5 sign, and submits a Runnable. The Runnable runs the request off
 * the calling thread and posts the status, the body and the event code through sendMsg. MyHandler
 * then sorts the status into onSuccess, onError or a token reset.
 */
package com.peldetro.http;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.peldetro.R;
import com.peldetro.broadcast.MyJumpReceiver;
import com.peldetro.data.EnumEvent;
import com.peldetro.helper.JsonHelper;
import com.peldetro.helper.Lg;
import com.peldetro.widget.MyExecutors;
import com.peldetro.widget.MySampleDate;
import com.peldetro.widget.SysApp;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 *
 * GET POST PUT 访问网络的请求;
 * 异步线程访问网络;
 *
 */
public class HttpUtil
{
    /**
     * Not read anywhere in this class; the handler matches 403 through HttpStatus.SC_FORBIDDEN
     * instead.
     */
    public static final int Error403 = 403;   //Forbidden

    //服务器返回 错误代码:
    public static final int UserLoginError = 1003;  //用户名或密码错误
    /**
     * Codes in the 1000 range are server error codes read from the "code" field of an error body,
     * not HTTP statuses.
     */
    public static final int UserNothingnessError = 1006;  //用户不存在
    //本地定义错误代码
    public static final int SubmitUnknownError = 999;     //其他错误
    public static final int SubmitParamError = 1009;     //提交的参数错误

    /**
     * The negative local codes and 600 cannot clash with HTTP statuses, so they share msg.what
     * with real statuses and MyHandler can tell them apart in one switch.
     */
    public static final int TimedOutCode = -40;    //访问连接超时
    /**
     * Sent by every runner when the request throws, including connect and read timeouts, because
     * those surface as IOException; the body text is empty except in PUT and multipart.
     */
    public static final int ExceptionCode = -4 ;    //访问异常
    public static final int GetBitMapExceptionCode = -46 ;  //获取Bitmap 出现的异常
    public static final int GetBitMapSuccessCode = 600 ;  //获取Bitmap 成功
    /**
     * Zero is a deliberate no-op case in MyHandler, so a URL that returns data that is not an
     * image never reaches the bitmap callback.
     */
    public static final int GetBitMapNullCode = 0 ;  //获取Bitmap 为空

    //请求注册的验证码
    public static final int GetRegisterVerificationEvent = 701 ;
    //请求重置密码的验证码
    public static final int GetForgetVerificationEvent = 702 ;
    /**
     * The 7xx event codes are passed in as TO_ENTIRE, carried in msg.arg2 and returned unchanged
     * as eventCode, so one callback can tell which request finished.
     */
    public static final int GetChangeVerificationEvent = 703 ;
    //获取所拥有的手机列表
    public static final int GetAllDeviceListEvent = 705 ;
    //获取分享的手机列表
    public static final int GetShareDeviceListEvent = 704 ;
    //提交注册请求
    public static final int SubmitRegisterEvent = 710 ;
    //提交重置密码请求
    public static final int SubmitResetPassEvent = 711 ;

    //提交登录请求
    public static final int UserLoginEvent = 712 ;

    //提交AD号
    public static final int SubmitADEvent = 713 ;

    //提交添加新手机
    public static final int SubmitNewEvent = 714 ;

    //提交 修改用户信息
    public static final int ChangeUserInfoEvent = 715 ;

    //提交 同步帐号请求
    public static final int SyncAccountEvent = 721 ;

    //提交 获取用户信息
    public static final int GetUserInfo = 720 ;

    //提交 修改手机名称
    public static final int RenameDeviceEvent = 722 ;

    //提交 修改分享号
    public static final int SubmitShareInfoEvent = 723 ;

    //提交 获取分享号
    public static final int GetShareInfoEvent = 724 ;

    //提交 获取萤石平台TOKEY
    public static final int GetPlantEzvizTokeyEvent = 725 ;

    //提交 获取APP 版本
    public static final int GetAppVersinoEvent = 726 ;

    //提交 其他人提交 修改分享号
    public static final int SubmitChangeShareInfoEvent = 727 ;

    //提交 验证码验证结果
    public static final int CheckVerificationCode = 728 ;

    /**
     * The 3000-range values are further server error codes for callers to compare against the
     * responseCode given to onError.
     */
    public static final int VerificationError = 3003 ;

    public static final int UserExists = 3007 ;

    public static final int NoUser = 3013 ;  //无账户

    /**
     * Prefix for every relative path given to Post, Del, Put, Get and their variants; it is also
     * the full target of MultipartPost. Being public and static, a change applies to all
     * instances.
     */
    public static String mUrl = "http://cloud.example:9000/" ;
    public static String mUrl2 = "http://cloud.example:9000/" ;

    private Context context;
    private SysApp sysApp;
    /**
     * appKey and appSecret are static, so the first instance that reads them from manifest
     * meta-data fills them for every later instance.
     */
    private static String appKey = "";
    private static String appSecret = "";
    private static String apiVersion = "1.1";
    private static String signMethod = "HMACMD5";
    private static final String CONTENT_TYPE = "application/json";   //发送的格式类型
    /**
     * Seconds; each HttpClient runner multiplies it by 1000 for both the connect and the socket
     * timeout, giving 15000 ms each.
     */
    private static int timeOut = 15;
    private static String xClientName = "Sample Home" ;

    /**
     * Must be set through setEntireCallback before any JSON request; the request methods log and
     * return early without it.
     */
    public OnHttpCallback httpCallback;
    public onObtainBitMapListener mBitMapCallback;
    private MyHandler myHandler;
    private final static String TAG = HttpUtil.class.getSimpleName() ;

    /**
     * The Handler is built here on the constructing thread, so every callback later runs on that
     * thread's Looper; create instances on the main thread if callbacks touch views.
     */
    public HttpUtil()
    {
        MyExecutors.getInstace();
        myHandler = new MyHandler(this);
        initData();
    }


    /**
     * Reads the key and secret only while they are still empty, so meta-data is looked up once per
     * process unless the lookup itself yields an empty value.
     */
    private void initData()
    {
        if(TextUtils.isEmpty(appKey))
            appKey = SDKHelper.getMetaData(SysApp.context,"CSST_APPKEY");
        if(TextUtils.isEmpty(appSecret) )
            appSecret = SDKHelper.getMetaData(SysApp.context,"CSST_APPSECRET");
    }


    /**
     * Returns a fresh instance on every call, so callbacks set on one instance never leak to
     * another.
     */
    public static HttpUtil getI()
    {
        return new HttpUtil();
    }

    /**
     * Holds the owner weakly so a queued message does not keep a discarded HttpUtil alive; if the
     * owner is gone the message is dropped without a callback.
     */
    protected class MyHandler extends Handler
    {
        final WeakReference<HttpUtil> nActivityReference;
        public MyHandler(HttpUtil entityController) {
            nActivityReference = new WeakReference<HttpUtil>(entityController);
        }

        @Override
        public void handleMessage(Message msg)
        {
            final HttpUtil activity = nActivityReference.get();
            if (activity == null) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what)
            {
                // 2xx bodies reach onSuccess only if Gson can parse them; any other text turns
                // into onError with -99, so a success status can still end in onError.
                case 200:
                case 201:
                case 202:{
                    if(checkJson(msg.obj.toString() ))
                        httpCallback.onSuccess(msg.arg1, msg.obj.toString(), msg.arg2);
                    else
                        httpCallback.onError(-99, "Html Code Error", msg.arg2);
                }
                    break;
                // The bitmap travels as msg.obj; arg2 is always 0 for image requests, since the
                // bitmap runners send event 0.
                case GetBitMapSuccessCode:{
                    mBitMapCallback.onBitMapSuccess(HttpUtil.GetBitMapSuccessCode, (Bitmap)msg.obj , msg.arg2);
                }
                    break;
                case GetBitMapExceptionCode:{
                    mBitMapCallback.onBitMapError(msg.arg1 ,"" ,msg.arg2);
                }
                     break;
                case GetBitMapNullCode:
                break;
                case TimedOutCode:{
                    httpCallback.onError(msg.arg1, "连接服务器，超时!", msg.arg2);
                }
                break;

                case ExceptionCode:{
                    httpCallback.onError(msg.arg1,"", msg.arg2);
                }
                    break;
                // For these 4xx statuses the body is expected to be a JSON object carrying "code"
                // and "message"; an empty or non-object body falls back to a generic text with the
                // HTTP status as the code.
                case HttpStatus.SC_BAD_REQUEST:
                case HttpStatus.SC_UNAUTHORIZED:
                case HttpStatus.SC_PAYMENT_REQUIRED:
                case HttpStatus.SC_FORBIDDEN:
                case HttpStatus.SC_NOT_FOUND:{
                    Lg.e(TAG , msg.toString());
                    final HashMap<String , String> hashMap = JsonHelper.transHashMap(msg.obj.toString());
                    if(hashMap==null || hashMap.size()==0) {
                        String s = "Resource not found " + "Error Code :" + msg.what;
                        httpCallback.onError(msg.what, s, msg.arg2);
                    }
                    else
                    {
                        final String errorCode = hashMap.get("message");
                        // Integer.decode also accepts forms such as "0x3EB", so a hex code string
                        // from the server still compares correctly with 1005.
                        final int what = Integer.decode(hashMap.get("code"));
                        //令牌失效时清除令牌并通知重新登录
                        if(msg.arg2 == 1005 || msg.arg2 ==1021 ||what == 1005 || what ==1021)
                        {
                            MySampleDate.get().clearTokenValue();
                            Tt.show(SysApp.context, SysApp.context.getString(R.string.error_token_fail));
                            Intent intent = new Intent();
                            intent.setAction(MyJumpReceiver.PUSH_RELOAD);
                            SysApp.context.sendBroadcast(intent);
                        }else
                            httpCallback.onError(what, errorCode, msg.arg2);
                    }
                }
                break;
                // Any other status, for example 500, reaches onError with that status and the raw
                // body text.
                default:{
                    httpCallback.onError(msg.arg1 , msg.obj.toString() , msg.arg2);
                }
            }
        }

        /**
         * Only a parse failure counts as bad; the parsed tree is thrown away.
         */
        private boolean checkJson(String mString)
        {
            try {
                JsonParser parser = new JsonParser();
                parser.parse(mString);
                return true;

            } catch (JsonParseException e)
            {
                Lg.e(TAG ,"bad json: "+mString);
                return false;
            }

        }
    }

    /**
     * arg1 repeats what, so MyHandler can pass the status to callbacks from either field; arg2
     * always carries the caller's event code.
     */
    private void sendMsg(int what , String  obj ,int event)
    {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        msg.arg1 = what;
        msg.arg2 = event;
        this.myHandler.sendMessage(msg);
    }

    private void sendMsg(int what , Object obj , int event)
    {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        msg.arg1 = what;
        msg.arg2 = event;
        this.myHandler.sendMessage(msg);
    }

    /**
     * Same message as sendMsg, but delivered 5000 ms later; only the delayed-save image runner
     * uses it.
     */
    private void sendMsgWithDelay(int what , Object obj , int event)
    {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        msg.arg1 = what;
        msg.arg2 = event;
        this.myHandler.sendMessageDelayed(msg,5000);
    }

    /**
     * An empty key means setHeader adds no Authorization header.
     */
    public void Post(final String url , final HashMap<String ,String> reqparam, final int TO_ENTIRE)
    {
        Post(url,reqparam,TO_ENTIRE,"");
    }


    /**
     * The JSON body is built first, and a null result aborts silently with no callback. The query
     * holds only signing parameters, because encryptValue starts a new map whenever a body is
     * passed.
     */
    public void Post(final String url , final HashMap<String ,String> reqparam, final int TO_ENTIRE, String key)
    {
        String transparam = ComBase.tranToJson(reqparam) ;
        if(transparam ==null) return ;
        String request = mUrl+url+"?"+encryptValue( reqparam , transparam);

        if(httpCallback == null){
            Log.e(TAG , "没有设置回调");
            return ;
        }
        MyExecutors.getInstace().submit(new PostRunner(request, transparam , TO_ENTIRE ,key) );
    }

    /**
     * Accepts values of any type. The JSON is turned back into a string map only to satisfy
     * encryptValue's signature; with a body present that map is replaced inside encryptValue
     * anyway.
     */
    public void POST(final String url , final HashMap<String ,?> reqparam, final int TO_ENTIRE, String key)
    {
        String transparam = ComBase.tranToJson(reqparam) ;
        if(transparam ==null) return ;
        String request = mUrl+url+"?"+encryptValue(ComBase.transHashMap(transparam) , transparam);

        if(httpCallback == null){
            Log.e(TAG , "没有设置回调");
            return ;
        }
        MyExecutors.getInstace().submit(new PostRunner(request, transparam , TO_ENTIRE ,key) );
    }

    /**
     * One instance per request; it carries the full signed URL, the JSON body, the event code and
     * the token into the worker thread.
     */
    private class PostRunner implements Runnable
    {
        String paramVar;
        String nUrl;
        int eventCode;
        String toKey;
        public PostRunner(String nUrl , String paramVar ,int eventCode, String key)
        {
            this.paramVar = paramVar;
            this.nUrl = nUrl;
            this.eventCode = eventCode;
            this.toKey = key;
        }

        @Override
        public void run()
        {
            try {
                HttpClient client = new DefaultHttpClient();   //DefaultHttpClient
                HttpPost post = new HttpPost(nUrl);
                Log.i(TAG ,"URL:"+nUrl);
                Log.i(TAG ,"submit entity:"+paramVar);
                // setHeader returns the same object it was given, so the cast back to HttpPost is
                // always valid.
                HttpPost postRequest = (HttpPost) setHeader(post , toKey);
                //----------------时间设置----------------------
                client.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT,
                        timeOut * 1000);
                client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                        timeOut * 1000);
                //----------------end-------------------------
                StringEntity paramting = new StringEntity(paramVar,HTTP.UTF_8);
                paramting.setContentType("text/json");
                paramting.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, CONTENT_TYPE));
                postRequest.setEntity(paramting);
                HttpResponse postResponse = client.execute(postRequest); //ClientProtocolException

                int responseCode = postResponse.getStatusLine().getStatusCode();
                // The body is read before the status is inspected, so error bodies are also
                // available to MyHandler for the 4xx JSON handling.
                String postValue = EntityUtils.toString(postResponse.getEntity());
                Lg.i(TAG,"Post method response code:"+ String.valueOf(responseCode));
                Lg.i(TAG,"header:"+getNeedHeaderInfos(postResponse));//将 X-response-time x-request-id 打印出来。
                Lg.i(TAG,"event :"+ EnumEvent.intMapValue(eventCode));
                Lg.i(TAG,"result:" + postValue);
                // All branches forward the status unchanged; deciding between success and error is
                // left to MyHandler.
                switch (responseCode)
                {
                    case HttpStatus.SC_ACCEPTED:
                    case HttpStatus.SC_OK:   // 200
                    case HttpStatus.SC_CREATED:{ //201
                        sendMsg(responseCode, postValue, eventCode);
                    }
                    break;
                    case HttpStatus.SC_NOT_FOUND:  //404
                    case HttpStatus.SC_FORBIDDEN:   //403
                    case HttpStatus.SC_BAD_REQUEST:{ //400
                        sendMsg(responseCode, postValue, eventCode);
                    }
                    break;


                    default: sendMsg(responseCode , postValue, eventCode);
                }

            } catch (UnsupportedEncodingException | ClientProtocolException e) {
                Lg.e(TAG, "event :" + EnumEvent.intMapValue(eventCode));
                Lg.e(TAG ,"Post method response 异常: " + e.getMessage());
                sendMsg(ExceptionCode, "", eventCode);
            } catch (IOException e)
            {
                Lg.e(TAG, "event :" + EnumEvent.intMapValue(eventCode));
                Lg.e(TAG , "Post method response 异常:" + e.getMessage());
                sendMsg(ExceptionCode, "", eventCode);
            }
        }
    }

    public void Del(final String url ,final HashMap<String ,String> reqparam, final int TO_ENTIRE)
    {
        Del(url,reqparam,TO_ENTIRE,"");
    }


    /**
     * DELETE here sends no entity, so the JSON built from reqparam only feeds the signature and
     * the log; the server sees just the signed query.
     */
    public void Del(final String url ,final HashMap<String ,String> reqparam, final int TO_ENTIRE ,String key)
    {
        String transparam = ComBase.tranToJson(reqparam) ;  //参数
        if(transparam ==null) return ;
        String request = mUrl+url+"?"+encryptValue( reqparam , transparam);

        if(httpCallback == null){
            Log.e(TAG , "没有设置回调");
            return ;
        }
        MyExecutors.getInstace().submit(new DelRunner(request, transparam,TO_ENTIRE,key));
    }

    private class DelRunner implements Runnable
    {
        String paramVar;
        String nUrl;
        int eventCode;
        String toKey;
        public DelRunner(String nUrl , String paramVar , int eventCode,String key)
        {
            this.paramVar = paramVar;
            this.nUrl = nUrl;
            this.eventCode = eventCode;
            this.toKey = key;
        }

        @Override
        public void run()
        {
            // Timeouts are set on the client before execute, so they apply to this single request;
            // each runner builds its own client.
            HttpClient client = new DefaultHttpClient();
            HttpDelete del = new HttpDelete(nUrl);
            Log.i(TAG ,"URL:"+nUrl);
            Log.i(TAG ,"submit entity:"+paramVar);
            HttpDelete delRequest = (HttpDelete) setHeader(del,toKey);
            //----------------时间设置----------------------
            client.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT,
                    timeOut * 1000);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                    timeOut * 1000);
            //----------------end-------------------------
            try {
                HttpResponse deleteResponse = client.execute(delRequest);
                String responseString = EntityUtils.toString(deleteResponse.getEntity());
                final int responseCode = deleteResponse.getStatusLine().getStatusCode();
                Lg.i(TAG, "header:" + getNeedHeaderInfos(deleteResponse));//将 X-response-time x-request-id 打印出来。
                Lg.i(TAG, "Del method response code:" + String.valueOf(responseCode));
                Lg.i(TAG, "Del method response var: " + "\n" + responseString);
                switch (responseCode)
                {
                    case HttpStatus.SC_OK:  //200
                    case HttpStatus.SC_ACCEPTED: //202请求已经被接受，但处理尚未完成
                    case HttpStatus.SC_CREATED:{ //201请求完成，并产生了一个新的资源。
                        sendMsg(responseCode, responseString, eventCode);
                    }
                    break;
                    case HttpStatus.SC_NOT_FOUND:  //404
                    case HttpStatus.SC_BAD_REQUEST:  //400
                    case HttpStatus.SC_FORBIDDEN:{       //403
                        sendMsg(responseCode, responseString, eventCode);
                    }
                    break;
                    default: sendMsg(responseCode , responseString, eventCode);
                }

            } catch (IOException e)
            {
                Lg.e(TAG, "Post method response 异常: " + e.getMessage());
                sendMsg(ExceptionCode, "", eventCode);
            }
        }
    }

    /**
     * Text fields and files are sent as multipart/form-data to mUrl itself, with no path or
     * signature; a null mapValue aborts silently.
     */
    public void MultipartPost( final HashMap<String, String> mapValue,
                               final HashMap<String, File> fileMap, final int TO_ENTIRE)
    {
        if(mapValue ==null)  return ;
        if(httpCallback == null){
            Log.e(TAG , "没有设置回调");
            return ;
        }
        MyExecutors.getInstace().submit(new MultipartPostRunner(mapValue ,fileMap,TO_ENTIRE));
    }

    private class MultipartPostRunner implements Runnable
    {
        HashMap<String, String> mapValue;
        HashMap<String, File> fileMap;
        int eventCode;
        public MultipartPostRunner(final HashMap<String, String> mapValue, final HashMap<String, File> fileMap , final int TO_ENTIRE)
        {
            this.mapValue = mapValue;
            this.fileMap = fileMap;
            this.eventCode = TO_ENTIRE;
        }

        @Override
        public void run()
        {
            try {
                // A random UUID serves as the boundary, so it is very unlikely to appear inside a
                // field value or file.
                String BOUNDARY = UUID.randomUUID().toString(); //随机
                Log.i(TAG ,"MultipartPost url:"+mUrl);
                URL url = new URL(mUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("connection", "keep-alive");
                connection.setRequestProperty("Charsert", "UTF-8");
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
                StringBuilder builder = new StringBuilder();
                // Each text field becomes one part: the boundary line, the disposition, the
                // content type and transfer-encoding headers, a blank line, then the value and
                // CRLF.
                for (Map.Entry<String, String> entry : mapValue.entrySet())
                {   //拼装文本格式的数据
                    builder.append("--");
                    builder.append(BOUNDARY);
                    builder.append("\r\n");
                    builder.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + "\r\n");
                    builder.append("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
                    builder.append("Content-Transfer-Encoding" + ": " + "8bit" + "\r\n");
                    builder.append("\r\n");
                    builder.append(entry.getValue());
                    builder.append("\r\n");
                }
                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                out.write(builder.toString().getBytes());
                if (fileMap != null)
                {
                    // Every file part uses the form name "file", and the map key becomes the
                    // filename, so several files arrive under the same field name.
                    for (Map.Entry<String, File> enty : fileMap.entrySet())
                    {
                        StringBuilder fileStringBuilder = new StringBuilder();
                        fileStringBuilder.append("Content-Disposition: form-data; name=\"")
                                .append("file").append("\"; filename=\"")
                                .append(enty.getKey()).append("\"\r\n");
                        fileStringBuilder.append("Content-Type: application/octet-stream; charset=")
                                .append("UTF-8").append("\r\n");
                        fileStringBuilder.append("\r\n");

                        out.write(("--" + BOUNDARY + "\r\n" + fileStringBuilder.toString()).getBytes());

                        FileInputStream fis = new FileInputStream(enty.getValue());
                        byte[] buffer = new byte[1024];
                        int length = 0;
                        // The file is copied in 1024-byte chunks until read returns -1, so a file
                        // of any size streams without being loaded whole.
                        while ((length = fis.read(buffer)) != -1)
                        {
                            out.write(buffer, 0, length);
                        }

                        fis.close();
                        out.write("\r\n".getBytes());
                    }
                }
                // The closing boundary carries the trailing "--" that ends the multipart body;
                // without it the server may not finish parsing.
                out.write(("--" + BOUNDARY + "--" + "\r\n").getBytes());
                out.flush();
                //读取返回数据
                final int mCode = connection.getResponseCode();
                // The response body is never read. 200 and 202 report an empty text, 400 reports a
                // fixed message, and any other status sends nothing, so the callback never fires
                // for those.
                switch (mCode) {
                    case HttpStatus.SC_OK:
                    case HttpStatus.SC_ACCEPTED:
                        sendMsg(mCode,
                                "", eventCode);
                        break;
                    case 400:
                        sendMsg(mCode,
                                "需要附加照片", eventCode);
                        break;
                    default:
                        break;
                }
            } catch (IOException e)
            {
                Log.i(TAG ,"MultipartPost "+e.getLocalizedMessage());

                sendMsg(ExceptionCode, "访问服务端异常",eventCode);
            }
        }
    }

    public void Put(String url ,final HashMap<String , String> reqparam, final int TO_ENTIRE)
    {
        Put(url,reqparam,TO_ENTIRE,"");
    }


    /**
     * Unlike Post, the callback check here comes before the query is built, so a missing callback
     * skips signing as well.
     */
    public void Put(String url ,final HashMap<String , String> reqparam, final int TO_ENTIRE ,String key)
    {
        Log.i(TAG ,"Http Put method");
        String transparam = ComBase.tranToJson(reqparam) ;  //参数
        if(transparam ==null) return ;
        if(httpCallback == null){
            Log.e(TAG , "没有设置回调");
            return ;
        }
        String request = mUrl+url+"?"+encryptValue( reqparam , transparam);
        MyExecutors.getInstace().submit(new PutRunner(request, transparam ,TO_ENTIRE,key));
    }

    /**
     * Same flow as the typed PUT above, but values of any type go through JSON first; the
     * converted map is replaced inside encryptValue because a body is present.
     */
    public void PUT(String url ,final HashMap<String , Object> reqparam, final int TO_ENTIRE ,String key)
    {
        Log.i(TAG ,"Http Put method");
        String transparam = ComBase.tranToJson(reqparam) ;  //参数
        if(transparam ==null) return ;
        if(httpCallback == null){
            Log.e(TAG , "没有设置回调");
            return ;
        }
        String request = mUrl+url+"?"+encryptValue(ComBase.transHashMap(transparam) , transparam);
        MyExecutors.getInstace().submit(new PutRunner(request, transparam ,TO_ENTIRE,key));
    }


    private class PutRunner implements Runnable
    {
        String paramVar;
        String url;
        int eventCode;
        String toKey;
        public PutRunner(String url , String paramVar ,int eventCode,String key)
        {
            this.paramVar = paramVar;
            this.url = url;
            this.eventCode = eventCode;
            this.toKey = key;
        }

        @Override
        public void run()
        {
            // The client and request are built outside the try, and only execute and body reading
            // are guarded, so an IOException there becomes ExceptionCode carrying the exception's
            // message.
            HttpClient client = new DefaultHttpClient();
            HttpPut put = new HttpPut(url);
            Log.i(TAG ,"URL:"+url);
            Log.i(TAG ,"submit entity:"+paramVar);
            final HttpPut putRequest = (HttpPut) setHeader(put,toKey);
            try {
                //----------------时间设置----------------------
                client.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT,
                        timeOut * 1000);
                client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                        timeOut * 1000);
                //--------------------end----------------------
                StringEntity paramting = new StringEntity(paramVar, "utf-8");
                paramting.setContentType("text/json");
                paramting.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, CONTENT_TYPE));
                putRequest.setEntity(paramting);    //设置参数
                HttpResponse putResponse = client.execute(putRequest);
                int responseCode = putResponse.getStatusLine().getStatusCode();
                String postValue = EntityUtils.toString(putResponse.getEntity());
                Lg.i(TAG, "header:" + getNeedHeaderInfos(putResponse));
                Lg.i(TAG, "Put responseCode:" + responseCode);
                Lg.i(TAG, "Put response:" + postValue);

                switch (responseCode)
                {
                    case HttpStatus.SC_OK:   // 200
                    case HttpStatus.SC_ACCEPTED:{ //202
                        sendMsg(responseCode, postValue, eventCode);
                    }
                    break;

                    case HttpStatus.SC_BAD_REQUEST: //400
                    case HttpStatus.SC_NOT_FOUND:
                    case HttpStatus.SC_FORBIDDEN:{ //403
                        sendMsg(responseCode, postValue, eventCode);
                    }
                    break;
                    default: sendMsg(responseCode , postValue, eventCode);
                }

            } catch (IOException e)
            {
                Lg.e(TAG , "Put event Exception :" + e.getMessage());
                sendMsg(ExceptionCode , e.getLocalizedMessage(),eventCode);
            }
        }
    }

    public void Get(String url ,final HashMap<String , String> reqparam, final int TO_ENTIRE)
    {
        Get(url,reqparam,TO_ENTIRE,"");
    }


    /**
     * With no body, encryptValue keeps the caller's map, so these parameters travel in the query
     * and are signed; the caller's map also gains the signing keys.
     */
    public void Get(String url ,final HashMap<String , String> reqparam, final int TO_ENTIRE ,String key)
    {

        if(httpCallback == null){
            Lg.e(TAG , " 没有设置回调");
            return ;
        }
        String request = mUrl+url+"?"+encryptValue( reqparam );
        Log.i(TAG ,"url:"+request);
        MyExecutors.getInstace().submit( new GetRunner(request, TO_ENTIRE,key) );
    }

    /**
     * Builds a plain query with no signing; each key and value is URL-encoded and joined with "&".
     * For example {"page":1,"name":"a b"} gives "page=1&name=a%20b" in HashMap order. A null map
     * adds no "?".
     */
    public void GET(String url , HashMap<String , Object> reqparam, final int TO_ENTIRE ,String key)
    {

        if(httpCallback == null){
            Lg.e(TAG , " 没有设置回调");
            return ;
        }
        String request = mUrl+url;
        if(reqparam !=null)
        {
            request +="?";
            StringBuilder parramString = new StringBuilder();
            for (Map.Entry<String, Object> entry : reqparam.entrySet())
            {
                if (parramString.length() > 0) parramString.append("&");
                parramString.append(encodeParam(entry.getKey())).append("=")
                        .append(encodeParam(String.valueOf(entry.getValue())));
            }
            request += parramString ;
        }
        Log.i(TAG ,"url:"+request);
        MyExecutors.getInstace().submit( new GetRunner(request,TO_ENTIRE ,key) );
    }


    private class GetRunner implements Runnable
    {
        String getUrl;
        int eventCode;
        String tokey;
        public GetRunner(String getUrl , int eventCode , String key)
        {
            this.getUrl = getUrl;
            this.eventCode = eventCode;
            this.tokey = key;
        }

        @Override
        public void run()
        {
            HttpGet get = new HttpGet(getUrl);
            HttpGet getRequest = (HttpGet) setHeader(get ,tokey);
            // Here the timeouts go into the client's constructor through BasicHttpParams, rather
            // than being set on the client afterward as in the other runners.
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(httpParameters, timeOut * 1000);
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut * 1000);
            HttpClient client = new DefaultHttpClient(httpParameters);
            try {
                HttpResponse getResponse = client.execute(getRequest);
                Lg.i(TAG, "header:" + getNeedHeaderInfos(getResponse));//将 X-response-time x-request-id 打印出来。

                final int responseCode = getResponse.getStatusLine().getStatusCode();
                String responseDate = EntityUtils.toString(getResponse.getEntity());
                switch (responseCode)
                {
                    case HttpStatus.SC_OK:
                    case HttpStatus.SC_ACCEPTED:{  //202
                        sendMsg(responseCode, responseDate, eventCode);
                    }
                    break;
                    case HttpStatus.SC_NOT_FOUND:  //404
                    case HttpStatus.SC_BAD_REQUEST:{  //400
                        sendMsg(responseCode, responseDate, eventCode);
                    }
                    break;
                    default: sendMsg(responseCode , responseDate, eventCode);
                }
            } catch (IOException e)
            {
                Log.e(TAG , "GET Response IOException error :"+e.getMessage());
                sendMsg(ExceptionCode , "", eventCode);
            }

        }
    }

    /**
     * Results go to mBitMapCallback with event code 0; an empty URL returns silently.
     */
    public void GetBitMap(String url)
    {
        if(mBitMapCallback == null){
            Log.e(TAG , "没有设置回调");
            return ;
        }
        if(url.isEmpty()) return ;
        MyExecutors.getInstace().submit(new GetBitMapRunner(url));
    }

    /**
     * Success arrives 5 s after decoding, while a null image or an error is reported at once.
     */
    public void GetBitMapWithDelaySave(String url)
    {
        if(mBitMapCallback == null){
            Log.e(TAG , "没有设置回调");
            return ;
        }
        if(url.isEmpty()) return ;
        MyExecutors.getInstace().submit(new GetBitMapDelaySaveRunner(url));
    }
    private class GetBitMapRunner implements Runnable
    {
        String nUrl;

        public GetBitMapRunner(String url)
        {
            this.nUrl = url;
        }

        @Override
        public void run() {
            try {
                URL url = new URL(this.nUrl);
                Log.i(TAG, "GetBitMap url:"+this.nUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(6000);
                conn.setDoInput(true);
                conn.setUseCaches(true);
                conn.connect(); //连接
                // getContentLength returns -1 when the server sends no length, so the logged size
                // is only informative.
                int image = conn.getContentLength();// 返回的长度来看获得的是图片类型,那么就取得图片的大小
                Log.i(TAG, "图片的大小：" + image);
                InputStream is = conn.getInputStream();  //汽车的源源不断的车辆
                Bitmap bitmap = BitmapFactory.decodeStream(is);   //划分车厢
                is.close();  //就相当于车要出城--即卸货完毕

                // decodeStream returns null when the bytes are not an image; that sends
                // GetBitMapNullCode, which MyHandler ignores, so no callback fires.
                if (bitmap == null) {
                    Lg.i(TAG, "Get BitMap is null !");
                    sendMsg(GetBitMapNullCode, "", 0);  //获取图片为空
                    return;
                }
                sendMsg(GetBitMapSuccessCode, bitmap, 0);  //获取图片成功
                Lg.i(TAG, "Get BitMap Success !");
            } catch (IOException e)
            {
                Lg.i(TAG, "Get BitMap Exception !");
                sendMsg(GetBitMapExceptionCode, "", 0);  //网络异常
            }
        }
    }

    private class GetBitMapDelaySaveRunner implements Runnable
    {
        String nUrl;

        public GetBitMapDelaySaveRunner(String url)
        {
            this.nUrl = url;
        }

        @Override
        public void run() {
            try {
                URL url = new URL(this.nUrl);
                Log.i(TAG, "GetBitMap url:"+this.nUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(6000);
                conn.setDoInput(true);
                conn.setUseCaches(true);
                conn.connect(); //连接
                int image = conn.getContentLength();// 返回的长度来看获得的是图片类型,那么就取得图片的大小
                Log.i(TAG, "图片的大小：" + image);
                InputStream is = conn.getInputStream();  //汽车的源源不断的车辆
                Bitmap bitmap = BitmapFactory.decodeStream(is);   //划分车厢
                is.close();  //就相当于车要出城--即卸货完毕

                if (bitmap == null) {
                    Lg.i(TAG, "Get BitMap is null !");
                    sendMsg(GetBitMapNullCode, "", 0);  //获取图片为空
                    return;
                }
                sendMsgWithDelay(GetBitMapSuccessCode, bitmap, 0);  //获取图片成功，延时回调
                Lg.i(TAG, "Get BitMap Success !");
            } catch (IOException e)
            {
                Lg.i(TAG, "Get BitMap Exception !");
                sendMsg(GetBitMapExceptionCode, "", 0);  //网络异常
            }
        }
    }

    /**
     * Runs synchronously on the calling thread and returns null on any IOException or on
     * undecodable data, so call it off the main thread.
     */
    public static Bitmap httpGetBitMap(String url)
    {
        Bitmap bitmap = null ;
        try {
            URL url0 = new URL(url);

            HttpURLConnection conn = (HttpURLConnection) url0.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect(); //连接
            InputStream is = conn.getInputStream();  //汽车的源源不断的车辆
            bitmap = BitmapFactory.decodeStream(is);   //划分车厢
            is.close();  //就相当于车要出城--即卸货完毕
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return bitmap ;
    }

    /**
     * Downloads the image once only to read its size: inJustDecodeBounds makes decode fill
     * outWidth and outHeight and return no pixels. For a 4000x3000 image on a 1080x1920 screen,
     * widthScale = 4000/1080 = 3 and heightScale = 3000/1920 = 1, so 3 is returned. It returns -1
     * on IOException.
     */
    public static int getImageScale(Context context , String url) {
        int mScale = -1;
        try {
            URL url0 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url0.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect(); //连接
            InputStream is = conn.getInputStream();  //汽车的源源不断的车辆
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap bm = BitmapFactory.decodeStream(is, null, options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;

            DisplayMetrics metrics = new DisplayMetrics();
            metrics = context.getResources().getDisplayMetrics();
            int screenHeight = metrics.heightPixels;
            int screenWidth = metrics.widthPixels;

            // Integer division rounds down, so an image smaller than the screen gives 0, which
            // getBitMap passes on as inSampleSize.
            int heightScale = imageHeight / screenHeight;
            int widthScale = imageWidth / screenWidth;

            int scale = (heightScale > widthScale) ? heightScale : widthScale;
            mScale = scale ;
            is.close();  //就相当于车要出城--即卸货完毕
            //只解析尺寸时不会返回图片
            if (bm != null)
                bm.recycle();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return mScale ;
    }

    /**
     * Opens a connection here and another inside getImageScale, so the image is fetched twice:
     * once for its bounds, once for the pixels.
     */
    public static Bitmap getBitMap(Context context ,String url)
    {
        Bitmap bitmap = null ;
        try {
            URL url0 = new URL(url);

            HttpURLConnection conn = (HttpURLConnection) url0.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect(); //连接
            InputStream is = conn.getInputStream();  //汽车的源源不断的车辆
            BitmapFactory.Options options = new BitmapFactory.Options();
            int mScale = getImageScale( context ,url);
            // -1 from a failed size probe becomes 1, meaning full size; 0 is handled by
            // BitmapFactory as 1 as well, and larger values shrink each side by about that factor.
            options.inSampleSize = (mScale < 0 ? 1 : mScale);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(is,null ,options);   //划分车厢
            is.close();  //就相当于车要出城--即卸货完毕
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return bitmap ;
    }

    public static Bitmap getBitMap(ImageView mImageView ,String url)
    {
        Bitmap bitmap = null ;
        try {
            URL url0 = new URL(url);

            HttpURLConnection conn = (HttpURLConnection) url0.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect(); //连接
            InputStream is = conn.getInputStream();  //汽车的源源不断的车辆
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Calls the ImageView overload, so the scale follows the view's laid-out size rather
            // than the screen.
            int mScale = getImageScale( mImageView ,url);
            options.inSampleSize = (mScale < 0 ? 1 : mScale);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(is,null ,options);   //划分车厢
            is.close();  //就相当于车要出城--即卸货完毕
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return bitmap ;
    }

    /**
     * Same bounds probe as the Context version, but measured against the view. A view not yet laid
     * out has size 0, its ratio is set to 0, and if both are 0 the image decodes at full size. For
     * a 1200x800 image in a 300x200 view both ratios are 4, so 4 is returned.
     */
    public static int getImageScale(ImageView mImageView , String url) {
        int mScale = -1;
        try {
            URL url0 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url0.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect(); //连接
            InputStream is = conn.getInputStream();  //汽车的源源不断的车辆
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;

            int screenHeight = mImageView.getHeight();
            int screenWidth = mImageView.getWidth();

            int heightScale = screenHeight > 0 ? imageHeight / screenHeight : 0;
            int widthScale = screenWidth > 0 ? imageWidth / screenWidth : 0;

            int scale = (heightScale > widthScale) ? heightScale : widthScale;
            mScale = scale ;
            is.close();  //就相当于车要出城--即卸货完毕
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return mScale ;
    }


    /**
     * Replaces any earlier callback; requests already queued report to whichever callback is set
     * when their message is handled.
     */
    public void setEntireCallback(OnHttpCallback callback)
    {
        this.httpCallback = callback;
    }

    public void setBitMapCallback(onObtainBitMapListener mCallback)
    {
        this.mBitMapCallback = mCallback;
    }

    public interface  OnGetCallback
    {
        public void onSuccess(int responseCode, String reponseVar, int eventCode);
        public void onError(int responseCode, String responseVar, int eventCode);
    }

    public interface OnHttpCallback
    {
        public void onSuccess(int responseCode, String reponseVar, int eventCode);
        public void onError(int responseCode, String responseVar, int eventCode);
    }

    public interface onObtainBitMapListener
    {
        public void onBitMapSuccess(int responseCode, Bitmap mBitMap, int eventCode);
        public void onBitMapError(int responseCode, String responseVar, int eventCode);
    }

    public interface OnManageCallBack
    {
        public void onManageListener(int what , int responseCode , Object m2);
    }

    /**
     *
     * @param reqparam  GET加密参数组合
     * @param transparam json字符 ，POST方式时使用，GET方式时使用是空
     * @return 带签名的请求参数
     */
    private String encryptValue(HashMap<String,String> reqparam,String ...transparam) {
        // A body, meaning exactly one transparam, starts a new map, so only the five signing keys
        // go in the query. With no body the caller's map is used and modified in place.
        if(reqparam == null || transparam.length == 1) reqparam = new HashMap<String,String>();   //带 body 时另起参数表
        reqparam.put("appKey", appKey);
        // Seconds since the epoch, from integer division of milliseconds: 12345678 ms becomes
        // "12345".
        reqparam.put("timestamp", String.valueOf(new Date().getTime() / 1000));   //秒
        // A random whole number from 0 to 999999999.
        reqparam.put("nonce",String.valueOf((long) (Math.random()*1000000000))); //生成随机数
        reqparam.put("v", apiVersion);
        reqparam.put("signMethod", signMethod);

        String resquestStr1="";
        // The query string follows HashMap order and is URL-encoded; only the signing string below
        // is sorted.
        for(String key:reqparam.keySet()){
            resquestStr1 += encodeParam(key)+"="+encodeParam(String.valueOf(reqparam.get(key)))+"&";
        }

        // 返回值排除最后的 &
        resquestStr1 = resquestStr1.substring(0, resquestStr1.length()-1);
        // The body joins the map only after the query is built, so it is signed but never sent in
        // the URL.
        if(transparam !=null && transparam.length == 1 && ! TextUtils.isEmpty(transparam[0]))
        {
            reqparam.put("body",transparam[0]);
        }


        // Keys are sorted and values are left unencoded for the string to sign, for example
        // "appKey=..&body={..}&nonce=..&signMethod=HMACMD5&timestamp=..&v=1.1"; the server must
        // rebuild it the same way to check the sign.
        String[] requestStr3 = reqparam.keySet().toArray(new String[0]);
        Arrays.sort(requestStr3);

        String resquestStr2 = "";
        for (String value : requestStr3) {
            resquestStr2 += value + "=" + reqparam.get(value) + "&";
        }
        resquestStr2 = resquestStr2.substring(0, resquestStr2.length() - 1);

        // If signing throws, the exception is printed and the query goes out without a sign
        // parameter.
        try {
            String sign = EncryptUtils.encryptHmacMd5(resquestStr2,appSecret);
            resquestStr1 +=("&sign="+sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resquestStr1;
    }

    /**
     * URLEncoder turns a space into "+", and the replace makes it "%20", so "a b" becomes "a%20b".
     * A literal "+" is already encoded as %2B and is not affected.
     */
    private static String encodeParam(String value)
    {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Takes the first value of each of the two tracing headers as "name:value" lines and skips
     * absent ones; it returns an empty string if neither is present.
     */
    private String getNeedHeaderInfos(HttpResponse httpResponse)
    {
        String[] responseTagMessages = {"x-request-id", "x-response-time"};
        StringBuffer tagBuff = new StringBuffer();
        for (String header : responseTagMessages) {
            Header[] headers = httpResponse.getHeaders(header);
            if(headers.length > 0) {
                tagBuff.append(header + ":").append(headers[0].getValue() + "\n");
            }
        }
        return tagBuff.toString();
    }

    /**
     * Adds the JSON content type and client description headers to every request. The bearer
     * Authorization and charset headers are added only for a non-empty key.
     */
    private HttpRequestBase setHeader(HttpRequestBase httpRequestBase , String key)
    {
        httpRequestBase.addHeader("Content-Type",CONTENT_TYPE);
        httpRequestBase.addHeader("x-client-name",xClientName);
        httpRequestBase.addHeader("x-client-version",com.csst.commbase.ComBase.SOFT_VERSION); //APP版本
        httpRequestBase.addHeader("x-client-type","android"); //系统类型
        httpRequestBase.addHeader("x-client-phone", ComBase.PHONE_BRAND); //手机品牌
        httpRequestBase.addHeader("x-client-phone-model", ComBase.PHONE_TYPE); //手机型号
        httpRequestBase.addHeader("x-client-screen-resolution", ComBase.PHONE_SIZE); //分辨率
        httpRequestBase.addHeader("x-client-os-version", ComBase.PHONE_ANDROID); //安卓版本
        if(!key.isEmpty()) {
            httpRequestBase.addHeader("Authorization", "Bearer " + key);
            httpRequestBase.addHeader("charset", "utf-8");
        }
        return httpRequestBase ;
    }

}
