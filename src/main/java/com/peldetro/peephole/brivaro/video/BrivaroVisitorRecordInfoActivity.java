/*
 * Shows the details of one event taken from the launching intent: its alarm text as title, its
 * time, a description built from the part's location, name or type, and one image per image path.
 * The first image path uses the layout's image view, and each further path gets a new view with
 * the same layout params in the same parent. Remote images are downloaded through a shared loader.
 * Its load handler writes each finished bitmap to a per-user, per-event file found through
 * mPicMap, so a later opening loads that file instead.
 */
package com.peldetro.peephole.brivaro.video;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.helper.FileHelper;
import com.peldetro.helper.UserManageHelper;
import com.peldetro.myClass.MyBaseActivity;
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
import java.util.Date;

public class BrivaroVisitorRecordInfoActivity extends MyBaseActivity implements View.OnClickListener {


    private static final String TAG = BrivaroVisitorRecordInfoActivity.class.getSimpleName();

    private ImageLoader imageLoader;
    private CubeImageView eventImageView;

    /**
     * Links each image view to its local cache path. Entries are added in initView and read by the
     * load handler when loading finishes. Views showing the failure image get no entry, so the
     * handler gets a null path and saves nothing.
     */
    private SimpleArrayMap<CubeImageView, String> mPicMap = new SimpleArrayMap<>();

    public BrivaroVisitorRecordInfoActivity() {
        this.layoutResID = R.layout.activity_event_detail;
        this.onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Creates imageLoader and its handler before the base onCreate and initActivity, so they
        // exist before any image load.
        initCube();
        super.onCreate(savedInstanceState);
        super.initActivity();

    }

    @Override
    public void initButton() {

    }

    @Override
    public void onClick(View v) {

    }


    private void initCube() {
        imageLoader = ImageLoaderFactory.create(this);

        DefaultImageLoadHandler handler = new DefaultImageLoadHandler(this) {
            @Override
            public void onLoadFinish(ImageTask task, CubeImageView imageView, BitmapDrawable drawable) {
                // The path is looked up by view, so a bitmap is saved only for views registered in
                // mPicMap.
                String filePath = mPicMap.get(imageView);
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    // Writes only when no cached file exists yet, so an image already loaded from
                    // that file is not written again.
                    if (!file.exists()) {
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(filePath);
                            // Encodes the bitmap as WEBP at quality 70 into the cache path, and
                            // flushes only if compress reports success.
                            if (drawable.getBitmap().compress(Bitmap.CompressFormat.WEBP, 70, out)) {
                                out.flush();
                            }

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // The stream is closed in finally whether or not the write failed. A
                            // failed close is only printed.
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // After caching, the drawable is passed on to the default handler behaviour.
                super.onLoadFinish(task, imageView, drawable);
            }
        };

        // Failed loads show the same placeholder as a failed capture in initView.
        handler.setErrorResources(R.mipmap.pic_fail);
        imageLoader.setImageLoadHandler(handler);
    }

    @Override
    public void initView() {
        // The pattern has two spaces between date and time.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        T1Event event = (T1Event)getIntent().getSerializableExtra("event");

        TextView top_title = (TextView) findViewById(R.id.title_string);
        top_title.setText(event.getAlarmString(this));
        TextView title = (TextView) findViewById(R.id.event_title);
        title.setText(event.getAlarmString(this));

        TextView date = (TextView) findViewById(R.id.event_date);
        // The alarm time is in seconds and is scaled to milliseconds in long arithmetic, for
        // example 1500000000 becomes 1500000000000.
        Date _date = new Date(event.getAlarmTime() * 1000L);
        date.setText(df.format(_date));

        TextView des = (TextView) findViewById(R.id.event_description);

        // For example, location "Hall", name "Sensor" and alarm text "Open" give "(Hall)Sensor
        // Open". With an empty name, the product name for the part type is used instead.
        StringBuffer description = new StringBuffer();
        if (!TextUtils.isEmpty(event.getPartLocation())) {
            description.append("(" + event.getPartLocation() +")");
        }
        if (!TextUtils.isEmpty(event.getPartName())) {
            description.append(event.getPartName());
        }else {
            description.append(T1Fitting.getProduceNameByType(this, event.getPartType()));
        }
        description.append(" " + event.getAlarmString(this));
        des.setText(description.toString());

        eventImageView = (CubeImageView) findViewById(R.id.event_pic);
        ViewGroup insertPoint = (ViewGroup) eventImageView.getParent();
        String[] imagePaths = event.getImagePath();
        CubeImageView[] imageViews = new CubeImageView[imagePaths.length];
        imageViews[0] = eventImageView;
        for (int i = 0; i < imagePaths.length; i++){
            if ( i != 0) {
                imageViews[i] = new CubeImageView(this);
                ViewGroup.LayoutParams lp = eventImageView.getLayoutParams();
                imageViews[i].setLayoutParams(lp);
                insertPoint.addView(imageViews[i]);
            }
            // An empty path or the "CAPTURE_FAILED" marker shows the failure image fitted to the
            // view, without a cache entry.
            if (TextUtils.isEmpty(imagePaths[i]) || imagePaths[i].equals("CAPTURE_FAILED")) {
                imageViews[i].setImageResource(R.mipmap.pic_fail);
                imageViews[i].setScaleType(ImageView.ScaleType.FIT_CENTER);//调整图片大小
            }else {
                //文件存储路径
                String filePath = FileHelper.getExternalSdCardPath() + "/hn/userDate/" + UserManageHelper.getUserId() + "/event_" + event.getEventRecordId() + "_" + i +".jpg";
                // For example, event record 42, image 1 maps to ".../event_42_1.jpg" under the
                // user's folder.
                mPicMap.put(imageViews[i], filePath);
                File file = new File(filePath);
                if (file.exists()) {
                    imageViews[i].loadImage(imageLoader, "file://" + filePath);
                } else {
                    imageViews[i].loadImage(imageLoader, imagePaths[i]);//服务器地址
                }
            }

        }

    }


    @Override
    public void initListView() {

    }
}
