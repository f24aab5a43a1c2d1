/*
 * Shows one alarm event passed in the launching Intent: its title, date, description, pictures and
 * videos, with tabs to switch between pictures and videos only when both exist. Pictures load
 * through a Cube image loader whose finish handler writes each fetched bitmap to a per-user cache
 * path recorded in mPicMap, so later visits load from file. Videos are listed by an adapter over
 * local .mp4 paths; a tap plays an existing .mp4, transcodes an already downloaded .alr first, or
 * starts a FileDownloader task whose completion replays the same position. videoDownLoadingId and
 * the adapter's loading position together track the one download being followed.
 */
package com.peldetro.sub_activity.t1;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.adapter.EventVideoListAdapter;
import com.peldetro.control.LHT201HistoryLocalControl;
import com.peldetro.helper.FileHelper;
import com.peldetro.helper.Lg;
import com.peldetro.helper.UserManageHelper;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.myClass.SimpleChange;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.ralsanix.ComBase;
import com.ralsanix.T1Event;
import com.ralsanix.T1Fitting;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.ImageTask;
import in.srain.cube.image.impl.DefaultImageLoadHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * t1事件详情
 */
public class EventDetailedActivity extends MyBaseActivity{
	private static final String TAG = "EventDetailedActivity";
    /**
     * Toggles the picture and video panes; it is assigned near the end of initView, after the tab
     * listener that calls it has been registered.
     */
    private SimpleChange change;	
    private TabLayout mTableLayout;
    private CubeImageView eventImageView;

    /**
     * Read from the "event" extra in initView; every cache path and download URL below is built
     * from it.
     */
    private T1Event event;
    
    private ImageLoader imageLoader;
    private ImageLoader imageVideoLoader;
    //视频
    private EventVideoListAdapter adapter;
    private LHT201HistoryLocalControl control;
    /**
     * Playable .mp4 path for each video index; it stays index-aligned with mVideoDatas, which
     * holds the download target (.alr or .mp4) for the same index.
     */
    private ArrayList<String> mVideoLocalDatas = new ArrayList<>();
    private ArrayList<String> mVideoDatas;
    private FileDownloadListener fileDownloadListener;
    
    /**
     * -1 means no download is being followed; otherwise it is the id returned by FileDownloader
     * start, matched in completed.
     */
    private int videoDownLoadingId = -1;
    
    /**
     * Maps each picture view that loads from a URL or cache file to its local cache path; failed
     * captures are never added.
     */
    private SimpleArrayMap<CubeImageView,String> mPicMap = new SimpleArrayMap<>();
   
	public EventDetailedActivity() {
		layoutResID = R.layout.activity_event_detail;
		onCreateFlag = true;
		mVideoDatas = new ArrayList<>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCube();
		super.initActivity();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initCube(){
        // create imageloader with this activity as context and default config
        imageLoader = ImageLoaderFactory.create(this);
        DefaultImageLoadHandler handler = new DefaultImageLoadHandler(this) {
            @Override
            public void onLoadFinish(ImageTask task, CubeImageView imageView, BitmapDrawable drawable) {
            	
            	// Views without a path are left alone, and an existing file means the picture
            	// already came from the cache, so nothing is rewritten.
            	String path = mPicMap.get(imageView);
            	if(!TextUtils.isEmpty(path)){
            		if(!new File(path).exists()) {
            			FileOutputStream fos = null;
            			try {
            				fos = new FileOutputStream(path);
            				//大部分安卓支持
            				if (drawable.getBitmap().compress(Bitmap.CompressFormat.WEBP, 70, fos)) {  
            					fos.flush();
            				}
            			} catch (FileNotFoundException e) {
            				e.printStackTrace();
            			} catch (IOException e) {
            				e.printStackTrace();
            			} finally {
            				if (fos != null) {
            					try {
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
            				}
            			}
            		}
            	}
            	
                // The parent handler still shows the drawable after the save attempt, whether or
                // not writing succeeded.
                super.onLoadFinish(task, imageView, drawable);
            }
        };
        //设置错误显示的图片
        
        handler.setErrorResources(R.mipmap.pic_fail);
        // Failed picture loads show pic_fail through this handler.
        imageLoader.setImageLoadHandler(handler);
        
        // Video thumbnails use a separate loader with the default handler, so they are never
        // written to the picture cache.
        imageVideoLoader = ImageLoaderFactory.create(this);
        DefaultImageLoadHandler videoHandler = new DefaultImageLoadHandler(this);
        imageVideoLoader.setImageLoadHandler(videoHandler);
	}
	
	@Override
	public void initView() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
		event = (T1Event) getIntent().getSerializableExtra("event");
		
		((TextView)findViewById(R.id.title_string)).setText(event.getAlarmString(this));
		((TextView)findViewById(R.id.event_title)).setText(event.getAlarmString(this));
		((TextView)findViewById(R.id.event_date)).setText(sdf.format(new Date(event.getAlarmTime()*1000L)));
		TextView event_description = ((TextView)findViewById(R.id.event_description));
		// The description reads "(location)name alarm", for example location "Hall" with no part
		// name becomes "(Hall)" plus the product name for the part type, a space and the alarm
		// text.
		StringBuffer sb = new StringBuffer();
		
		if(!TextUtils.isEmpty(event.getPartLocation())){
			sb.append("("+event.getPartLocation()+")");
		}

		if(!TextUtils.isEmpty(event.getPartName())){
			sb.append(event.getPartName());
		}else{
			sb.append(T1Fitting.getProduceNameByType(this,event.getPartType()));
		}
		sb.append(" "+event.getAlarmString(this));
		
		event_description.setText(sb.toString());
		
		//add pic
		String[] log = event.getImagePath();
		boolean hasImg = false;
		if(log!=null && log.length !=0){
			hasImg = true;
			CubeImageView[] eventpic;
			eventImageView = (CubeImageView) findViewById(R.id.event_pic);
			
			ViewGroup parent = (ViewGroup)eventImageView.getParent();
			
			// One view per image path: index 0 reuses the layout's event_pic, and later indexes
			// get new views with its layout params, added to the same parent.
			eventpic = new CubeImageView[log.length];
			eventpic[0] = eventImageView;

			for (int i = 0; i < log.length; i++) {
				if(i != 0){
					CubeImageView cubeImageView = new CubeImageView(this);
					cubeImageView.setLayoutParams(eventImageView.getLayoutParams());
					eventpic[i] = cubeImageView;
					parent.addView(eventpic[i]);
				}
				// Empty or CAPTURE_FAILED entries show the failure image and get no cache path.
				if(TextUtils.isEmpty(log[i])||log[i].equals("CAPTURE_FAILED")){
					eventpic[i].setImageResource(R.mipmap.pic_fail);
					eventpic[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
				}else{
					// Cache file per event and index, for example record 12, index 1 gives
					// .../event_12_1.jpg under the user's folder.
					String path = FileHelper.getExternalSdCardPath()+"/hn/userDate/"+UserManageHelper.getUserId()+"/event_"+event.getEventRecordId()+"_"+i+".jpg";
					mPicMap.put(eventpic[i], path);
					if(new File(path).exists()){
						eventpic[i].loadImage(imageLoader, "file://"+path);
					}else{
						eventpic[i].loadImage(imageLoader, log[i]);
					}
				}
			}
		}

		//add video
		String[] video = event.getVideoPath();
		boolean hasVideo = false;
		if(video!=null && video.length !=0){
			hasVideo = true;
			// FileDownloader is set up before any task is created in downLoadVideo.
			FileDownloader.setup(this);
			fileDownloadListener = new FileDownloadListener() {
				
				@Override
				protected void warn(BaseDownloadTask task) {
					
				}
				
				@Override
				protected void progress(BaseDownloadTask task, int soFarBytes,
						int totalBytes) {
					
				}
				
				@Override
				protected void pending(BaseDownloadTask task, int soFarBytes,
						int totalBytes) {
					
				}
				
				@Override
				protected void paused(BaseDownloadTask task, int soFarBytes,
						int totalBytes) {
					
				}
				
				@Override
				protected void error(BaseDownloadTask task, Throwable e) {
					
				}
				
				@Override
				protected void completed(BaseDownloadTask task) {
					int taskId = task.getId();
					Lg.d(TAG, "download complete"+taskId);
					// Only the followed task triggers playback; a task that was replaced or paused
					// and later completes is just logged.
					if(taskId == videoDownLoadingId){
						// playVideo then finds the downloaded file on disk and plays it or
						// transcodes it.
						playVideo(adapter.getLoadingPosition());
					}
				}
			};

			control = new LHT201HistoryLocalControl();
			//trigger type 4 videos are downloaded as .alr files and transcoded to .mp4
			String str = ".mp4";
			if (event.getTriggerType() == 4) {
				str = ".alr";
			}

			for(int i = 0;i<video.length;i++){
				// For example record 12, index 0, trigger type 4 gives .../event_12_video_0.alr.
				String path = FileHelper.getExternalSdCardPath()+"/hn/userDate/"+UserManageHelper.getUserId()+"/event_"+event.getEventRecordId()+"_video_"+i+str;
				mVideoDatas.add(path);
			}
			mVideoLocalDatas = new ArrayList<>();
			// The local list equals the download list, except that .alr becomes .mp4 for trigger
			// type 4.
			if(event.getTriggerType() != 4){
				mVideoLocalDatas.addAll(mVideoDatas);
			}else{
				for(String current : mVideoDatas){
					mVideoLocalDatas.add(current.replace(".alr", ".mp4"));
				}
			}
			
			ListView video_layout = (ListView) findViewById(R.id.video_layout);
			adapter = new EventVideoListAdapter(this,mVideoLocalDatas,imageVideoLoader,new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					playVideo(position);
				}
			});
			video_layout.setAdapter(adapter);
			ComBase.setListViewHeight(video_layout);
			// After 500 ms the adapter's first flag is cleared and the main view scrolls back to
			// the top.
			this.run(new MyRun(){
				public void run(){
					adapter.setFirst(false);
					findViewById(R.id.main).scrollTo(0,0);
				}
			},500);

		}
		
		mTableLayout = (TabLayout) this.findViewById(R.id.my_tab);
		
		// Tab 0 is pictures and tab 1 is videos, matching the indexes changeOther handles.
		if(hasImg&&hasVideo){
			mTableLayout.setTabMode(TabLayout.MODE_FIXED);
			
			mTableLayout.addTab(mTableLayout.newTab().setText(R.string.t1_event_query_dialog_select_picture));
			mTableLayout.addTab(mTableLayout.newTab().setText(R.string.videos));

			mTableLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				
				@Override
				public void onTabUnselected(TabLayout.Tab tab) {}
				
				@Override
				public void onTabSelected(TabLayout.Tab selectedTab) {
					int index = selectedTab.getPosition();
					change.executeChange(index);
				}
				
				@Override
				public void onTabReselected(TabLayout.Tab reselectedTab) {}
			});
		}else{
			mTableLayout.setVisibility(View.GONE);
		}
		
        change = new SimpleChange(this, null, 0, 0){
			@Override
			public void changeOther(int index) {
				findViewById(R.id.pic_layout).setVisibility((index==0)?View.VISIBLE:View.GONE);
				findViewById(R.id.video_layout).setVisibility((index==1)?View.VISIBLE:View.GONE);
			}
        };
        
        //执行默认选项卡
         
		if(hasImg&&hasVideo){
			// Pictures are shown first whenever they exist, videos only when there are no
			// pictures; with neither, no pane is changed.
			change.executeChange(0);
		}else if(hasImg){
			change.executeChange(0);
		}else if(hasVideo){
			change.executeChange(1);
		}
	}

	/**
	 * Tries the playable .mp4 first, then a downloaded .alr to transcode, and only then a network
	 * download.
	 */
	private void playVideo(int position){
		String alrPath = mVideoDatas.get(position);
		String mp4FilePath = mVideoLocalDatas.get(position);
		if(mp4FilePath != null && new File(mp4FilePath).exists()){
			playMP4(mp4FilePath);
		} else if(new File(alrPath).exists()){//文件已存在
			// Playing from disk ends any followed download.
			videoDownLoadingId = -1;
			
			//开始转码
			if(control.startTranscode(alrPath)){
				//删除
				new File(alrPath).delete();
				try {
					// After a successful transcode the .alr is deleted and the calling thread
					// blocks for 3250 ms before the player starts.
					Thread.sleep(3250);
				  } catch (InterruptedException e) { 
				    e.printStackTrace();
				  }
				playMP4(mp4FilePath);
			}
		}else{//不存在从网络下载
			// The loading position is set so that completed can replay this index.
			downLoadVideo(position);
			adapter.setLoadingPosition(position);
		}
	}
	
	/**
	 * Clears the loading state and hands the file to any app that accepts a video/mp4 ACTION_VIEW
	 * intent.
	 */
	public void playMP4(final String path){
		adapter.setLoadingPosition(-1);
		videoDownLoadingId = -1;
		Uri uri = Uri.parse("file://"+new File(path).getPath());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "video/mp4");  
		startActivity(intent);  
	}
	
	private void downLoadVideo(int position){
		// A followed download is paused only when a different position is requested; tapping the
		// same position starts a new task without pausing the old one.
		if(adapter.getLoadingPosition()!=position){
			if(videoDownLoadingId!=-1){
				FileDownloader.getImpl().pause(videoDownLoadingId);
			}
		}
		// Downloads the remote URL at the same index to that index's mVideoDatas path and stores
		// the new task id.
		videoDownLoadingId = FileDownloader.getImpl().create(event.getVideoPath()[position])
		.setPath(mVideoDatas.get(position))
		.setListener(fileDownloadListener)
		.start();
	}

	@Override
	public void initButton() {
		
	}
	@Override
	public void initListView() {
		
	}

}
