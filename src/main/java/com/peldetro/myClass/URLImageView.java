/*
 * Shows a picture from an Android resource ID, a local cache or the network, with a random light
 * background until an image is set. loadURLPic picks the source: a numeric string is a resource;
 * otherwise the cache tool is asked first and HttpUtil downloads on a miss. The download reports
 * back through onBitMapSuccess or onBitMapError, which use the url, regular and scaleType stored
 * by that call. A global layout listener keeps the measured size in mHeight and mWidth for the
 * cache lookups. loadLocalAlbumPic reads a cached file on a Timer thread after a delay and hands
 * the result to the UI thread through a Handler.
 */
package com.peldetro.myClass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.peldetro.gallery.LoadCacheImageTool;
import com.peldetro.http.HttpUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the HttpUtil bitmap listener so that a download started by loadURLPic is delivered
 * back to this same view.
 */
public class URLImageView extends AppCompatImageView implements HttpUtil.onObtainBitMapListener {
    /**
     * Only the network callbacks invoke it, so a resource ID or a cache hit in loadURLPic calls
     * neither method.
     */
    public interface ILoadFinish {
        void success(Bitmap value);
        void error();
    }

    public static final int LOAD_LOCAL_PIC = 0;

    private String url;
    private Context context;
    private ILoadFinish iLoadFinish;
    private ImageView.ScaleType scaleType;
    private String regular;
    /**
     * Both sizes stay 0 until the first layout pass, so a cache lookup made before layout receives
     * 0 for each.
     */
    private int mHeight;
    private int mWidth;

    private Bitmap bitmap;
    /**
     * Set by loadURLPic from capture group 1 of the regular expression, and left unchanged when
     * the pattern does not match.
     */
    public String SAVE_FILE_NAME;
    /**
     * The pending delayed load from loadLocalAlbumPic, kept so that a newer call can cancel it.
     */
    private TimerTask task;
    private Timer timer;

    private ViewTreeObserver treeObserver;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    private LoadCacheImageTool imageTool;

    public URLImageView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public URLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public URLImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Setup shared by all three constructors: the placeholder colour, the cache tool, and a layout
     * listener registered on the view tree observer.
     */
    private void init() {
        timer = new Timer();
        setLoadRandomBgcolor();
        imageTool = new LoadCacheImageTool();
        treeObserver = this.getViewTreeObserver();
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs after every layout pass, so the stored size also follows later resizes.
                mHeight = URLImageView.this.getMeasuredHeight();
                mWidth = URLImageView.this.getMeasuredWidth();
            }
        };
        treeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (treeObserver != null) {
            // A fresh observer is used because the one saved in init may have become dead, and
            // calling remove on a dead observer throws IllegalStateException.
            treeObserver = this.getViewTreeObserver();
            treeObserver.removeGlobalOnLayoutListener(onGlobalLayoutListener);
        }
        super.onDetachedFromWindow();
    }

    /**
     * 加载图片：数字视为资源ID，否则先查本地缓存，再从网络下载
     *
     * @param url          图片URL或资源ID
     * @param regular      用于从URL中取得文件名的正则表达式
     * @param scaleType    图片充满方式
     * @param iLoadFinish  加载结果事件，可选
     */
    public void loadURLPic(final String url, final String regular, final ImageView.ScaleType scaleType, ILoadFinish iLoadFinish) {
        // The arguments are kept for onBitMapSuccess.
        this.url = url;
        this.regular = regular;
        this.scaleType = scaleType;
        this.iLoadFinish = iLoadFinish;
        try {
            int resouceID = Integer.parseInt(url);
            if (resouceID != 0) {
                setImageResource(resouceID);
                setScaleType(this.scaleType);
            }
        } catch (NumberFormatException e) {
            HttpUtil httpUtil = HttpUtil.getI();
            // This view is registered as the callback before any request is made, so a download
            // result comes back here.
            httpUtil.setBitMapCallback(this);

            // Cleared so that a bitmap from an earlier load cannot be shown when this lookup
            // misses.
            bitmap = null;
            // Without a regular expression the cache is never consulted and the picture is always
            // downloaded.
            if (!TextUtils.isEmpty(regular)) {
                Pattern pattern = Pattern.compile(regular);
                Matcher matcher = pattern.matcher(url);
                if (matcher.find() && matcher.groupCount() == 1) {
                    SAVE_FILE_NAME = matcher.group(1);
                }
                // The result is cast, so the cache tool must return a BitmapDrawable or null here.
                BitmapDrawable drawable = (BitmapDrawable) imageTool.getADSFromLocal(context, url, regular, mHeight, mWidth);
                if (drawable != null) {
                    bitmap = drawable.getBitmap();
                }
            }
            // A bitmap found in the cache is shown; otherwise the picture is downloaded.
            if (bitmap != null) {
                setImageBitmap(bitmap);
                setScaleType(this.scaleType);
            } else {
                // The download is asynchronous; its outcome arrives in onBitMapSuccess or
                // onBitMapError.
                httpUtil.GetBitMap(url);
            }
        }
    }

    /**
     * 延迟500毫秒后在后台加载本地缓存图片，再次调用会取消上一次未执行的加载
     *
     * @param fileName 文件名称
     * @param regular  传给缓存工具的类型参数
     */
    public void loadLocalAlbumPic(final String fileName, final String regular) {
        // The earlier task is cancelled and the timer queue purged, so when several calls arrive
        // within 500 ms only the last one loads.
        if (task != null) {
            task.cancel();
            timer.purge();
        }
        task = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's background thread; the result goes into the shared
                // bitmap field, which the handler reads later on its own thread.
                bitmap = imageTool.loadCacheImage(fileName, regular, mHeight, mWidth);
                if (bitmap != null) {
                    // Nothing is posted on a miss, so the placeholder or the previous image stays.
                    Message.obtain(handler).sendToTarget();
                }
            }
        };
        timer.schedule(task, 500);
    }


    /**
     * The Handler is created without an explicit Looper, so it handles messages on the thread that
     * constructed the view. Pictures from loadLocalAlbumPic are always shown as FIT_XY, whatever
     * scaleType loadURLPic stored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setScaleType(ImageView.ScaleType.FIT_XY);
            setImageBitmap(bitmap);
        }
    };

    /**
     * 设置随机的加载背景的颜色
     */
    private void setLoadRandomBgcolor() {
        this.getDrawable();
        // Each colour channel is 160 plus a random 0 to 94, so it falls between 160 and 254,
        // giving an opaque light tint; for example, a random value of 0.5 gives 47 + 160 = 207,
        // which is 0xCF, in that channel.
        int randomBgColor = 0xff000000 | ((int) (95 * Math.random()) + 160) << 16 | ((int) (95 * Math.random()) + 160) << 8 | ((int) (95 * Math.random()) + 160);
        setBackgroundColor(randomBgColor);
    }


    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Setting the background to transparent removes the random placeholder on every path that
        // shows a bitmap.
        setBackgroundColor(0);
    }

    /**
     * The listener gets the bitmap first. It may be recycled right after, so the listener must not
     * keep it. The cached copy is shown, or the downloaded bitmap when the cache has none.
     */
    @Override
    public void onBitMapSuccess(int msgID, Bitmap bitMap, int responseCode) {
        if (iLoadFinish != null) {
            iLoadFinish.success(bitMap);
        }
        // With no regular expression this lookup is skipped, and the downloaded bitmap is shown
        // directly.
        BitmapDrawable drawable = TextUtils.isEmpty(regular) ? null
                : (BitmapDrawable) imageTool.getADSFromLocal(context, url, regular, mHeight, mWidth);
        if (drawable != null && drawable.getBitmap() != null) {
            if (!bitMap.isRecycled()) {
                bitMap.recycle();
                System.gc();
            }
            bitmap = drawable.getBitmap();
        } else {
            bitmap = bitMap;
        }
        setImageBitmap(bitmap);
        // Uses the scaleType stored by the most recent loadURLPic call.
        setScaleType(this.scaleType);
    }

    @Override
    public void onBitMapError(int msgID, String error, int responseCode) {
        // Only the listener is told; the view keeps its placeholder or whatever image it already
        // showed.
        if (iLoadFinish != null) {
            iLoadFinish.error();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Downloads without any view: it registers its own listener on the HttpUtil from getI, so
     * iLoadFinish must be non-null. The listener receives the bitmap as delivered, and nothing
     * here caches or displays it.
     */
    public static void downLoadPicOutOfMain(String url, final ILoadFinish iLoadFinish) {
        //下载网图
        final HttpUtil httpUtil = HttpUtil.getI();
        httpUtil.setBitMapCallback(new HttpUtil.onObtainBitMapListener() {
            @Override
            public void onBitMapSuccess(int msgID, Bitmap bitMap, int responseCode) {
                iLoadFinish.success(bitMap);

            }

            @Override
            public void onBitMapError(int msgID, String error, int responseCode) {
                iLoadFinish.error();

            }
        });
        httpUtil.GetBitMap(url);
    }
}
