/*
 * Downloads a file from a URL on a background executor, saves it to a local path, and installs it
 * with the system package installer if it is an APK. A single shared instance comes from Maker,
 * which also sets the static URL and target path that GetFile reads. The download thread reports
 * progress, completion and errors as numbered messages to MyHandler. MyHandler passes them to the
 * listener on its own thread and, on completion, checks the saved file and starts the installer. A
 * listener must be set before GetFile, or nothing is downloaded.
 */
package com.peldetro.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.peldetro.helper.Lg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyApkDownloadInstallUtil	{
	private static final String TAG = "MyApkDownloadInstallUtil";
	/**
	 * Created only on the first Maker call, so the context and handler from that first call are
	 * kept for every later use.
	 */
	private static MyApkDownloadInstallUtil instanse;
	private static String urlStr;
	private static String destFileName;
	private MyHandler myHandler;
	protected OnDownLoadListener loadListener;
	private Context mContext;

	/**
	 * The Handler built here binds to the calling thread's Looper, so all listener callbacks run
	 * on that thread.
	 */
	private MyApkDownloadInstallUtil(Context ctx,String urlStr,String destFileName){
		//参数初始化
		MyApkDownloadInstallUtil.urlStr = urlStr;
		MyApkDownloadInstallUtil.destFileName = destFileName;
		mContext = ctx;
		myHandler = new MyHandler(this);
	}

	/**
	 * 获取实例
	 */
	public static  MyApkDownloadInstallUtil Maker(Context ctx,String fileUrl,String destFileName){
		
		if(instanse == null){
	
			instanse = new MyApkDownloadInstallUtil( ctx, fileUrl, destFileName);
			
		}
		// Set on every call, so a later Maker call points the next GetFile at a new URL and path
		// even though the instance is reused.
		MyApkDownloadInstallUtil.urlStr = fileUrl;
		MyApkDownloadInstallUtil.destFileName = destFileName;
		return instanse;
		
	}
	
	/**
	 * 后台去下载目标文件
	 */
	public void GetFile(){
		// Every result is delivered through the listener, so without one the download is not
		// started.
		if(loadListener == null){
			Lg.e(TAG, "没有设置监听事件！");
			return;
		}
		// The runnable copies the URL and path now, so a later Maker call does not change a
		// download already submitted.
		GetFileRunable fileRunable = new GetFileRunable(urlStr, destFileName);
		MyExecutors.getInstace().submit(fileRunable);	
	}
	
	/**
	 * 判断文件是否apk文件
	 * @param filePath
	 * @return true ：是apk文件
	 */
	private boolean isApkFile(String filePath){
		
		 PackageManager pm = mContext.getPackageManager();
		 // getPackageArchiveInfo returns null when the file cannot be parsed as a package, which
		 // is how a non-APK download is detected.
		 PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES );
		 return info != null;
	}
	
	/**
	 * 安装apk
	 */
	private void installApkPackage(String filePath){
		// An application context is not an activity, so the NEW_TASK flag set by installIntent is
		// needed for this call.
		mContext.getApplicationContext().startActivity(installIntent(mContext, filePath));
	};

	/**
	 * The installer's intent for the apk file. From Android 7 a file:// Uri may not leave the
	 * app, so the installer gets a content Uri from the app's FileProvider, with leave to read it.
	 */
	public static Intent installIntent(Context context, String filePath){
		Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath))
				: Uri.fromFile(new File(filePath));
		Intent intent1 = new Intent(Intent.ACTION_VIEW);
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION); 
		intent1.setDataAndType(uri, "application/vnd.android.package-archive");
		return intent1;
	}

	public void setOnDownLoadListener(OnDownLoadListener listener){
		this.loadListener = listener;
	}

	/**
	 * The callbacks run on the handler's thread, and onDownLoadError receives 3004, 3005 or 3006.
	 */
	public interface OnDownLoadListener {
		/**
		 * 下载中
		 * @param percent
		 */
		public void onDownLoading(int percent);

		/**
		 * 下载完成
		 * @param totalSize
		 */
		public void onDownLoaded(int totalSize);

		/**
		 * 下载出错
		 * @param type 错误码
		 */
		public void onDownLoadError(int type);
	}

	/**
	 * 发送一个空消息
	 */
	public static void sendMsg(int msgID,Handler handler){
		// With a null handler, nothing is sent.
		if(handler == null)
			return;
		Message msg = Message.obtain();
		msg.what = msgID;
		handler.sendMessage(msg);
	}


	private class GetFileRunable implements Runnable{
		private String fileName;
		private String urlStr;
		private long fileSize =0;
		private long totleSize = 0;
		private int percent = 0;
		private int tempPercent = 0;
		private FileOutputStream os = null;
		private InputStream is = null;

		public GetFileRunable(String url,String name){
			urlStr = url;
			fileName = name;
		}

		@Override
		public void run() {
			try{
				URL url = new URL(urlStr);

				/*打开HttpConnect*/
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				// A timeout of zero means the connect waits without limit.
				conn.setConnectTimeout(0);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.connect();
				fileSize = conn.getContentLength();
				Lg.i(TAG, "file size:"+fileSize);
				is = conn.getInputStream();
				Lg.i(TAG, "getHeaderField:"+conn.getHeaderField("Content-Encoding"));

				os = new FileOutputStream(fileName);

				int length;
				byte[] bs = new byte[32 * 1024];
				while ((length = is.read(bs)) > 0) {
				    os.write(bs, 0, length);
				    os.flush();
				    totleSize = totleSize+length;
				    // Multiplying before dividing keeps the integer math exact, for example 65536
				    // of 1000000 bytes gives 6553600 / 1000000 = 6.
				    percent = (int) (100*totleSize/fileSize);
					// A message is sent only when the whole percent rises, so there are at most
					// about 100 progress messages, and a large chunk can skip values.
					if(percent -tempPercent> 0){
						tempPercent = percent;
						Message msg = Message.obtain();
						// 下载进度
						msg.what = 3003;
						msg.obj = percent;
						myHandler.sendMessage(msg);
						Lg.i(TAG,"percent:"+percent);
					}
				}
				if(totleSize<0){
				  totleSize =0;
				  return;
				}
				Message msg = Message.obtain();
				// 下载完成
				msg.what = 3002;
				// The total is boxed as a Long, and the handler reads it back through toString.
				msg.obj = totleSize;
				myHandler.sendMessage(msg);
				
			}catch(IOException e){
				Message msg = Message.obtain();
				// 下载IO异常
				msg.what = 3004;
				myHandler.sendMessage(msg);
			}finally{
				try {
					if(os!=null){
						os.close();
					}
					if(is != null){
						is.close();
					}
				} catch (IOException e) {
					Message msg = Message.obtain();
					// 关闭流异常
					msg.what = 3005;
					myHandler.sendMessage(msg);
				}
				
			}
			
		}

	}

	private class MyHandler extends Handler{

		final  WeakReference<MyApkDownloadInstallUtil> reference;

		public MyHandler(MyApkDownloadInstallUtil obj){
			reference =new WeakReference<MyApkDownloadInstallUtil>(obj);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the instance has been garbage collected, the message is dropped.
			if(reference.get() == null)
				return;
			super.handleMessage(msg);
			switch(msg.what){
			case 3003:
				loadListener.onDownLoading(Integer.decode(msg.obj.toString()));
				break;
			case 3002:
				// The listener hears onDownLoaded first. A missing or non-APK file then posts 3006
				// back to this handler, so that error arrives after the completion callback.
				File file = new File(destFileName);
				loadListener.onDownLoaded(Integer.decode(msg.obj.toString()));
				if(file.exists() && file.isFile() ){
					if(isApkFile(destFileName)){
						installApkPackage(destFileName);
					}else { 
						//不是apk文件
						sendMsg(3006, this);
					}
					
				}else{
					//下载文件 不存在
					sendMsg(3006, this);
				}

				break;	
			case  3004:
				//IO异常
				loadListener.onDownLoadError(3004);
				break;
			case  3005:
				//关闭流异常
				loadListener.onDownLoadError(3005);
				break;
			case  3006:
				//下载文件不存在或不是apk文件
				loadListener.onDownLoadError(3006);
				break;
				default:
					break;
			}
		}
	}
}
