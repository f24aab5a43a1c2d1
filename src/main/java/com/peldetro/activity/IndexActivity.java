/*
 * Runs the launch screen, which shows a cached ad, counts down five seconds and then forwards to
 * the main or login screen. onCreate reads the show and jump extras: show means the ad was opened
 * to be viewed, so no login or timed exit, and jump is passed on to HnActivity. The ad URLs live
 * in the static indexAds and in the ads store under index_N keys. A server refresh rewrites the
 * changed keys and downloads the images one at a time through a hidden view. The timer, the skip
 * button and the login callback share the loginSent, loginSuccess and loginProactive flags to
 * decide when skipAds navigates.
 */
package com.peldetro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.peldetro.HnActivity;
import com.peldetro.R;
import com.peldetro.broadcast.BootReceiver;
import com.peldetro.control.AdsAndNewsManage;
import com.peldetro.data.EnumEvent;
import com.peldetro.helper.Lg;
import com.peldetro.helper.UserManageHelper;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.widget.FileCache;
import com.peldetro.widget.MySampleDate;
import com.peldetro.widget.SysApp;
import com.ralsanix.ComBase;
import com.ralsanix.OnClickNoDoubleListener;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoadRequest;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.ImageTask;
import in.srain.cube.image.iface.ImageLoadHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IndexActivity extends MyBaseActivity implements ViewPager.OnPageChangeListener, HttpUtil.OnManageCallBack, UserManageHelper.OnLoginListener {
    private ViewPager viewPager;
    private LinearLayout layout;
    private List<ImageView> viewSet;
    private List<ImageView> pointSet;
    private List<Integer> picId;
    /**
     * Dot images for the current and the other pager pages.
     */
    private int pointRes = R.mipmap.btn_background;
    private int unPointRes = R.mipmap.ic_garrotia;
    private Intent intentMain;
    private View index;
    private TextView mSkipText;
    /**
     * Countdown in milliseconds; the thread in onCreate takes 1000 off per second, and skipAds in
     * show mode sets it to 0 to end that loop.
     */
    private int adsDuration = 1000 * 5;
    private static String TAG = "IndexActivity";
    private  boolean show=false;
    private String jump = "";
    /**
     * Static, so the list outlives this activity; it is null until first loaded from the ads
     * store.
     */
    public static ArrayList<String> indexAds;
    private ImageLoader imageLoader;
    /**
     * Hidden view used only to drive ad downloads into the image cache.
     */
    private CubeImageView tempView;

    public IndexActivity() {
        layoutResID = R.layout.activity_index;
        onCreateFlag = true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        SysApp.CHECK_RESET = false;
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoaderFactory.create(SysApp.context);
        viewSet = new ArrayList<>();
        pointSet = new ArrayList<>();
        picId = new ArrayList<>();
        // When true, the screen was opened only to view the ad, so login and timed navigation are
        // skipped.
        show = getIntent().getBooleanExtra("show", false);
        jump = getIntent().getStringExtra("jump");
        if(jump==null){
            jump="";
        }
        BootReceiver.init = false;
        super.initActivity();

        // A relaunch that only brought an existing task to the front, without show or jump, closes
        // at once.
        if (((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)&&!show&&jump.equals("")) {
            finish();
        } else {
            doSomeThing();
            goAds();

            if (!show&&jump.equals("")) {
                initAds();
                mSkipText.setVisibility(View.VISIBLE);
                // With 5000 the label reads 5, 4, 3, 2, 1; after the last sleep the value reaches
                // 0 and the loop ends.
                ComBase.runInThead(() -> {
                    while (adsDuration > 0) {
                        System.out.println(adsDuration);
                        run(() -> mSkipText.setText(getString(R.string.skip) + " " + adsDuration / 1000));
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        adsDuration = adsDuration - 1000;
                    }
                });
            }
            if (!show) {
                if(!jump.equals("")){
                    // With a jump target, the login result navigates immediately instead of
                    // waiting for the timer.
                    loginProactive=true;
                }
                 goLogin();
            }
            // The value is handed to run along with skipAds; before any tick it is 5000 - 500 =
            // 4500.
            int sd = adsDuration - 500;
           if(jump.equals("")) {
               run(() -> {
                   skipAds();
               }, sd);
           }
        }


    }

    public void initView() {
        index = findViewById(R.id.index);
        mSkipText = (TextView) findViewById(R.id.skip);
        tempView =(CubeImageView) findViewById(R.id.temp);
    }

    /**
     * Builds four pages from fixed image ids plus one 20dp dot each; the first dot starts
     * highlighted, so picId must not be empty.
     */
    public void initView2() {
        viewPager = (ViewPager) findViewById(R.id.index_pic);
        layout = (LinearLayout) findViewById(R.id.index_point);
        index = findViewById(R.id.index);
        // 图片资源Id
        picId.add(R.mipmap.bj);
        picId.add(R.mipmap.btn_background);
        picId.add(R.mipmap.btn_press);
        picId.add(R.mipmap.ic_garrotia);
        // 使用ImageView存储
        for (int id : picId) {
            ImageView i = new ImageView(this);
            i.setImageResource(id);
            viewSet.add(i);
        }

        viewPager.setAdapter(new MyViewPagerAdapter(viewSet));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ComBase.dp2pix(20f), ComBase.dp2pix(20f));

        for (int id : picId) {
            ImageView i = new ImageView(this);
            i.setImageResource(unPointRes);
            i.setLayoutParams(params);
            pointSet.add(i);
            layout.addView(i);
        }
        pointSet.get(0).setImageResource(pointRes);
        viewPager.setOnPageChangeListener(this);
    }

    public void initButton() {
        OnClickNoDoubleListener skipClickListener= new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (v == mSkipText) {
                    // A user skip makes the login result navigate as soon as it arrives.
                    loginProactive = true;
                    skipAds();
                }
            }
        };
        mSkipText.setOnClickListener(skipClickListener);
    }

    public void initListView() {
        // Warning extras from doSomeThing are put on this intent, so it has to exist before that
        // method runs.
        intentMain = new Intent(this, LoginActivity.class);
    }

    class MyViewPagerAdapter extends PagerAdapter {
        private List<ImageView> viewSet;

        public MyViewPagerAdapter(List<ImageView> viewSet) {
            this.viewSet = viewSet;
        }

        @Override
        public int getCount() {
            return viewSet.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewSet.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewSet.get(position));
            // Only the last page gets the click that goes to the ad.
            if (position == getCount() - 1)
                viewSet.get(position).setOnClickListener(goMainListener);
            return viewSet.get(position);
        }
    }

    OnClickNoDoubleListener goMainListener = new OnClickNoDoubleListener() {
        public void onNoDoubleClick(View v) {
            goAds();
        }
    };

    /**
     * Counts missing files across the recursive showRealAds calls; it is never reset, so failures
     * add up over repeated calls.
     */
    private int loadingFail=0;
    private void goAds() {
        index.setVisibility(View.GONE);
        showRealAds();
    }

    private void doSomeThing() {

        // Loads the stored list once per process; it reads index_0, index_1 and so on until the
        // first empty value.
        if (indexAds == null) {
            indexAds = new ArrayList<>();
            MySampleDate sample = MySampleDate.getI(SysApp.context, "ads");
            int i = 0;
            while (true) {
                String value = sample.getStringValue("index_" + i++);
                if (TextUtils.isEmpty(value)) {
                    //使用jpush 后rid(只有在pushservice被初始化了才会有) 极光Udid(极光Registid)
                    Lg.i(TAG, "极光Udid :" + JPushInterface.getUdid(this));

                    String rid = JPushInterface.getRegistrationID(getApplicationContext());
                    // An empty registration id makes it resume the push service; the id, empty or
                    // not, is still saved and passed to UserManageHelper.
                    if (TextUtils.isEmpty(rid)) {
                        JPushInterface.resumePush(getApplicationContext());
                    }
                    Lg.i(TAG, "RegistrationID :" + rid);
                    MySampleDate.get().saveStringValue("JPushId", rid);
                    UserManageHelper.getI().setJPushId(rid);

                    break;
                }
                indexAds.add(value);
            }
        }
        // With no connection, or with mobile data but no Wi-Fi, a warning string id is put on
        // intentMain.
        if (!ComBase.isConn(this))//无网络
            intentMain.putExtra("warning", R.string.Sys_net_disable);
        else if ((!ComBase.hasWifi(this)) && ComBase.hasMobileConnt(this))//有流量无wifi
            intentMain.putExtra("warning", R.string.Sys_net_nowifi);
    }

    private void showRealAds() {
        ImageView login_ads = (ImageView) findViewById(R.id.login_ads);
        // An empty or unloaded list leaves the ad view unset.
        if (indexAds==null||indexAds.size()==0) return;

        // Picks uniformly from 0 to size - 1, so a retry can hit the same missing file again.
        String adUrl= indexAds.get((int) (Math.random() * indexAds.size()));

        ImageTask task = new ImageTask();
        task.setOriginUrl(adUrl);
        ImageLoadRequest imageLoadRequest = new ImageLoadRequest(adUrl,0,0,-1,null);
        // cube-sdk 1.0.44, the one served, has no ImageTask.renewForRequest: the origin URL alone makes the cache key
        String key = task.getFileCacheKey();
        // The cached file is looked up by the loader's cache key under the public hn/dataCache
        // directory.
        String path =  Environment.getExternalStoragePublicDirectory("/hn/dataCache")+"/"+key;
        File file = new File(path);
        if (!file.exists()){
            loadingFail++;
            // Retries with another random ad until the failure count equals the list size. This
            // call then returns without decoding the missing file.
            if (indexAds.size()!=loadingFail)
             showRealAds();
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            //为了只获取图片大小,不加载图片
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call only fills outWidth and outHeight for the
            // sample-size step.
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // 设置图片精度,使显示的图片更清晰
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // 使用options.inSampleSize可以获取适中大小图片
            options.inSampleSize = calculateInSampleSize(options, getWindowManager().getDefaultDisplay().getWidth(),
                    getWindowManager().getDefaultDisplay().getWidth());
            options.inJustDecodeBounds = false;

            login_ads.setImageBitmap(
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options));
        } catch (OutOfMemoryError e) {

            // After an out-of-memory error it asks for collection and finalization, then repeats
            // the same bounded decode once.
            System.gc();
            System.runFinalization();
            //为了只获取图片大小,不加载图片
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // 设置图片精度,使显示的图片更清晰
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // 使用options.inSampleSize可以获取适中大小图片
            options.inSampleSize = calculateInSampleSize(options, getWindowManager().getDefaultDisplay().getWidth(),
                    getWindowManager().getDefaultDisplay().getWidth());
            options.inJustDecodeBounds = false;

            login_ads.setImageBitmap(
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options));
        }
    }

    /**
     * Gives a power-of-two sample size; the callers pass the display width as both bounds.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 图片原来的大小
        final int width = options.outWidth;
        final int height = options.outHeight;
        //获取图片需要的大小
        int inSampleSize = 1;
        //对图片的大小进行判断
        //如果图片的原始宽高都大于我们所需的值
        if (width > reqWidth || height > reqHeight) {
            final int widthRatio = width / 2;
            final int heightRatin = height / 2;

            // For example, a 4000x3000 image with bounds of 1080: the halves are 2000 and 1500,
            // both above 1080, so the size goes to 2; then 2000/2 = 1000 is not above 1080 and 2
            // is returned.
            while ((widthRatio / inSampleSize) > reqWidth && (heightRatin / inSampleSize) > reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    private boolean loginProactive = false;      //是否是用户在跳过广告
    private int downloadIndex=0;
    /**
     * When the new list is shorter, it drops the stale tail; for example, an old size of 5 and a
     * new size of 3 remove index_3 and index_4.
     */
    private void deleteAdsCache(ArrayList<String> temp){
        if (temp.size()<indexAds.size()) {
            MySampleDate sample = MySampleDate.getI(SysApp.context, "ads");
            for (int i = temp.size(); i < indexAds.size(); i++) {
                sample.deleteStringValue("index_" + i);
            }
        }
    }

    private void initAds(){
        AdsAndNewsManage adsManage = AdsAndNewsManage.getInstance();
        adsManage.setmCallBack(this);
        adsManage.getAdsInfo();
    }

    @Override
    public void onManageListener(int flag, int type, Object obj) {
        // Only type 3 carries a URL list; any other type passes an empty list on, so indexAds
        // becomes empty while the stored keys stay.
        ArrayList<String> temp = new ArrayList<>();
        if (type == 3) {
            temp = (ArrayList<String>) obj;
            deleteAdsCache(temp);
        }
        downloadPicOneByOne(temp);
      // Replaced after downloadPicOneByOne, which still compares against the previous list.
      indexAds=temp;
    }

    private void downloadPicOneByOne(ArrayList<String>temp){

        MySampleDate sample = MySampleDate.getI(SysApp.context, "ads");
        final int picSize = temp.size();
        // Writes only entries that are new or changed compared with the previous list.
        for (int i =0;i< temp.size();i++){
            //在这里保存广告
            if (i >= indexAds.size()||!indexAds.get(i).equals(temp.get(i)))
            sample.saveStringValue("index_" + i, temp.get(i));
        }
        // downloadIndex is a field, so a later call resumes from where the earlier chain stopped,
        // and returns once every index has been started.
        if (downloadIndex>=picSize){
            return;
        }

        imageLoader.setImageLoadHandler(new ImageLoadHandler() {
            @Override
            public void onLoading(ImageTask imageTask, CubeImageView cubeImageView) {

            }

            @Override
            public void onLoadFinish(ImageTask imageTask, CubeImageView cubeImageView, BitmapDrawable
                    drawable) {
                // downloadIndex - 1 is the item that just finished, because the index is
                // incremented when each load starts.
                Lg.i(TAG,"下载完成 index_" +(downloadIndex-1)+" "  + temp.get(downloadIndex-1));
                if (downloadIndex>=picSize){
                    return;
                }else {
                    // Each finished load starts the next one; onLoadError starts nothing, so a
                    // failed load ends the chain.
                    tempView.loadImage(imageLoader, temp.get(downloadIndex++));
                }
            }

            @Override
            public void onLoadError(ImageTask imageTask, CubeImageView cubeImageView, int i) {

            }
        });
        tempView.loadImage(imageLoader,temp.get(downloadIndex++));
    }

    /**
     * Returns false at the first URL with no cached file, and true for an empty list.
     */
    private boolean checkLocal(ArrayList<String> urls) {
        FileCache fileCache = FileCache.Maker(this);
        for (String s : urls) {
            File cache = fileCache.getFile(s);
            if (cache.exists()) {
                Log.v(getClass().getName(), cache.getAbsolutePath() + " 已存在");
            } else {
              return false;
            }
        }

            return true;
    }
    private boolean loginSent = false;    //是否已经完成发出了登录请求,一般是跳过广告后才可能发出
    private boolean loginSuccess = false;
    private void skipAds(){
        if (!show) {             //show是在设置界面显示广告，需要停留，定时跳转没必要
            // Once a login request was sent, it navigates by the stored result: HnActivity (with
            // jump and the LoginSuccess action) on success, otherwise LoginActivity.
            if (loginSent) {    //如果广告界面已被销毁，不能再一次尝试登录，否则重复进入
                if (loginSuccess) {
                    Intent intent = new Intent(this, HnActivity.class);
                    if(!TextUtils.isEmpty(jump)){
                        intent.putExtra("jump",jump);
                    }
                    intent.setAction("LoginSuccess");
                    startActivity(intent);
                    finish();
                } else {
                    Lg.e(TAG," 进入用户登录界面 ！");
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }
            } else goLogin();   //如果广告已定时结束，则再次尝试登录，以防之前定时结束的网络有问题或中途更换账号
        } else if (!isFinishing()) {
            finish();
            // Ends the countdown loop after the view-only screen closes.
            adsDuration = 0;
        }
    }

    private void goLogin(){
        loginSent = true;
        MySampleDate.get().saveInfo("opened", true);
        // Auto login reports back through onLogin; without it the result is set to failed at once,
        // and the code navigates only if the user already chose to skip.
        if (UserManageHelper.getI().isAutoLogin()) {
            UserManageHelper.getI().setOnLoginListener(this);  //会自动跳
            UserManageHelper.getI().ogLogin();
        } else if (!isFinishing()) {
            loginSent = true;
            loginSuccess  = false;
            if(loginProactive){
                skipAds();
            }
        }
    }
    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int a, float b, int c) {}

    @Override
    public void onPageSelected(int position) {
        // Highlights the dot for the selected page and resets all others.
        for (ImageView i : pointSet) {
            if (i == pointSet.get(position)) {
                i.setImageResource(pointRes);
            } else {
                i.setImageResource(unPointRes);
            }
        }
    }

    @Override
    public void onLogin(int type, int msg) {
        //用户登录结果
        EnumEvent enumEvent = EnumEvent.intMapValue(type);
        Lg.i(TAG,"onLogin :"+enumEvent);
        // Ignored once the activity is finishing; otherwise it records the result and navigates
        // now only for a user skip or jump, leaving the timed skipAds to handle the rest.
        if (!isFinishing()) {
            switch (enumEvent) {
                case LoginSuccess:
                    loginSuccess = true;
                    break;
                case LoginFail:
                    loginSuccess = false;
                    break;
            }
            if(loginProactive){
                skipAds();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears both callbacks so late login or ad results do not reach a destroyed activity.
        UserManageHelper.getI().setOnLoginListener(null);
        AdsAndNewsManage.getInstance().setmCallBack(null);
    }

}
