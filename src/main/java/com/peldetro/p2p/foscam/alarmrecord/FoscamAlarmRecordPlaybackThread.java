/*
 * Pulls alarm-record playback video frames from the Foscam SDK on its own thread and paints each
 * one, scaled to the surface, onto a SurfaceHolder, reporting first-frame and finished events to a
 * UI Handler. Callers set the surface and the handler, then call initRealPlay, which takes the
 * device handle and sets isRunning, and only then start the thread; stopRealPlay clears the flag.
 * Each loop pass fetches and draws one frame while holding lockDraw, and a count of failed fetches
 * decides when a short recording with no more data ends. After the loop the frame buffer and
 * bitmaps are released and the handler and surface references are dropped.
 */
package com.peldetro.p2p.foscam.alarmrecord;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.fos.sdk.FosSdkJNI;
import com.fos.sdk.FrameData;
import com.peldetro.helper.Lg;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;
import com.peldetro.p2p.foscam.function.FoscamEvent;

import java.nio.ByteBuffer;

/*
 * 开启一个线程，获取回放视频帧数据，在SurfaceHolder上显示。
 */
public class FoscamAlarmRecordPlaybackThread extends Thread {

    private static String TAG = "FoscamAlarmRecordPlaybackThread";
    private int mIpcHandler;
    /**
     * Frames still expected; decremented once per successful fetch, and the frame fetched when it
     * reaches zero is the last one drawn.
     */
    private int mTotalFrame = 0;
    private int mTotalTime = 0;
    /**
     * Milliseconds to sleep after a failed fetch before retrying.
     */
    private int mPlayDelay = 64;
    private FrameData mVideoFrameData = null;
    private android.graphics.Canvas mCanvas = null;
    private SurfaceHolder mSurfaceHolder = null;
    private Handler mUIHandler = null;
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    private int imgWidth = 0;
    private int imgHeight = 0;
    /**
     * Upper bound on each side of the scaled bitmap, applied after the surface size is taken.
     */
    final int maxWidth = 2000;
    final int maxHeight = 2000;
    private Bitmap mSrcBitmap = null;
    private Bitmap mDesBitmap = null;
    /**
     * 包装当前视频帧数据的缓冲区，用于拷贝到bitmap。
     */
    private ByteBuffer mValidFrameData = null;

    /**
     * 获取和绘制视频帧时使用的锁。
     */
    private final Object lockDraw = new Object();

    private boolean isReceivedFirstFrameData = false;

    private boolean isRunning = false;

    /**
     * Failed-fetch budget: it starts at 50, is reset to 30 after each fetched frame and drops by
     * one per failure; playback only ends on it when it is exactly zero and fewer than 20 frames
     * remain.
     */
    private int cacheCountDown = 50;

    /**
     * src is the drawn region of the scaled bitmap and dst a region centred on the surface;
     * initDrawRang refills both for each frame.
     */
    private Rect src = new Rect();
    private Rect dst = new Rect();

    public FoscamAlarmRecordPlaybackThread(int totalFrame, int totalTime) {
        super(TAG);
        mTotalFrame = totalFrame;
        mTotalTime = totalTime;
    }

    public FoscamAlarmRecordPlaybackThread() {
        super(TAG);
    }

    /**
     * 设置SurfaceHolder，并记录其Surface的尺寸。
     *
     * @param holder 要显示视频图像的SurfaceHolder。
     */
    public void setSurfaceHolder(SurfaceHolder holder) {
        // The size is read once here, so a later surface resize is not picked up unless this is
        // called again.
        mSurfaceHolder = holder;
        if (mSurfaceHolder != null) {
            mSurfaceWidth = mSurfaceHolder.getSurfaceFrame().width();
            mSurfaceHeight = mSurfaceHolder.getSurfaceFrame().height();
        }
    }

    public void setUiHandler(Handler uiHandler) {
        mUIHandler = uiHandler;
    }

    /**
     * 初始化显示视频的相关数据结构。
     *
     * @return true，成功。false，失败，请保存日志查看原因。
     */
    public boolean initRealPlay() {
        // A handle of zero or below means no device session; the thread then stays not running and
        // this returns false.
        mIpcHandler = FoscamDeviceManager.getInstance().getFoscamHandler();
        if (mIpcHandler > 0) {
            mVideoFrameData = new FrameData();
            // The run loop checks this flag, so start must come after a successful initRealPlay,
            // or the thread goes straight to cleanup and posts the finished event.
            isRunning = true;
            return true;
        } else {
            Log.e(TAG, "initRealPlay fail.");
        }
        return false;
    }

    public void stopRealPlay() {
        this.isRunning = false;
    }

    @Override
    public void run() {
        Lg.e(TAG, "RUN video thread.");
        // Passed unchanged to every GetVideoPBData call.
        Integer shortCmd = -1;
        while (isRunning) {
            if (mIpcHandler <= 0) {
                Log.e(TAG, "handler error.");
                continue;
            }
            // Fetch, draw and the retry sleep all happen under this lock, so any other holder of
            // lockDraw waits for a whole frame.
            synchronized (lockDraw) {
                // Rechecked inside the lock because stopRealPlay may have cleared it while this
                // thread waited.
                if (isRunning) {
                    if (mVideoFrameData == null)
                        mVideoFrameData = new FrameData();

                    // A non-zero result means no frame was available this time; the 2 and shortCmd
                    // go straight to the SDK.
                    int ipcRet = FosSdkJNI.GetVideoPBData(mIpcHandler, mVideoFrameData, 2,
                            shortCmd);
                    if (ipcRet != 0) {
                        // Example: with 10 frames left and the count at 0 after repeated failures,
                        // playback stops and the finished event is posted; with 25 frames left it
                        // keeps retrying.
                        if (mTotalFrame < 20 && cacheCountDown == 0) {
                            isRunning = false;
                            mUIHandler.sendEmptyMessage(FoscamEvent.EVENT_PALYBACK_VIDEO_FINISHED);
                        } else {
                            cacheCountDown--;
                            // 未达到拉取失败闭值，我们会原地等待；需要sleep，防止长期持有锁。
                            SystemClock.sleep(mPlayDelay);
                        }
                        continue;
                    }

                    // 获取到视频帧数据，重置缓存计数
                    cacheCountDown = 30;
                    mTotalFrame--;

                    if (cacheCountDown == 0) {
                        mUIHandler.sendEmptyMessage(FoscamEvent.EVENT_FOSCAM_PALYBACK_VIDEO_RESUMEPLAING);
                    }

                    // Sent only once per thread, on the first fetched frame.
                    if (!isReceivedFirstFrameData) {
                        isReceivedFirstFrameData = true;
                        mUIHandler.sendEmptyMessage(FoscamEvent.EVENT_PALYBACK_VIDEO_FIRSTFRAMEDATA_GOT);
                    }

                    if (mVideoFrameData != null && mVideoFrameData.len > 0) {
                        // 所有帧都已读取，本帧绘制后结束播放
                        if (mTotalFrame == 0) {
                            isRunning = false;
                        }
                        // Without a valid surface the fetched frame is dropped and the loop waits
                        // 50 ms.
                        if (mSurfaceHolder == null
                                || !mSurfaceHolder.getSurface().isValid()) {
                            SystemClock.sleep(50);
                            continue;
                        }
                        try {
                            // 锁定surface，并返回一个画布
                            mCanvas = mSurfaceHolder.lockCanvas();
                            // 把视频帧数据转换成bitmap，画到画布上
                            mValidFrameData = ByteBuffer.wrap(mVideoFrameData.data);
                            // The source bitmap is reused while the frame size is unchanged; on a
                            // size change the old one is recycled and a new ARGB_8888 one made, so
                            // the frame data must hold at least four bytes per pixel for
                            // copyPixelsFromBuffer.
                            if (mSrcBitmap == null
                                    || (mSrcBitmap.getWidth() != mVideoFrameData.picWidth
                                    || mSrcBitmap.getHeight() != mVideoFrameData.picHeight)) {
                                if (mSrcBitmap != null && !mSrcBitmap.isRecycled()) {
                                    mSrcBitmap.recycle();
                                }
                                mSrcBitmap = Bitmap.createBitmap(mVideoFrameData.picWidth,
                                        mVideoFrameData.picHeight, Bitmap.Config.ARGB_8888);

                            }
                            mSrcBitmap.copyPixelsFromBuffer(mValidFrameData);
                            if (mValidFrameData != null) {
                                // Puts the wrapped buffer back at position zero after the copy
                                // advanced it.
                                mValidFrameData.rewind();
                            }
                            if (mSrcBitmap != null) {
                                // Example: a 1280x720 frame on a 1080x720 surface gives imgWidth
                                // 1080 and imgHeight 720, so the frame is stretched to the
                                // surface.
                                calcImgSize(mSrcBitmap.getWidth(), mSrcBitmap.getHeight());
                                // If the surface is larger than 2000 in either side, the scaled
                                // size is capped at 2000 and may not fill the whole surface.
                                imgWidth = Math.min(imgWidth, maxWidth);
                                imgHeight = Math.min(imgHeight, maxHeight);
                                if (imgWidth <= maxWidth && imgHeight <= maxHeight) {
                                    // A new scaled bitmap is created for every frame.
                                    mDesBitmap = Bitmap.createScaledBitmap(mSrcBitmap, imgWidth, imgHeight, false);
                                }
                            } else {
                                mDesBitmap = null;
                            }
                            if (mDesBitmap != null && mCanvas != null) {
                                initDrawRang();
                                mCanvas.drawColor(Color.BLACK);
                                // Filling with black first clears any area the bitmap does not
                                // cover.
                                mCanvas.drawBitmap(mDesBitmap, src, src, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // 把画布解锁，并送去显示
                            if (mCanvas != null && mSurfaceHolder != null
                                    && mSurfaceHolder.getSurface().isValid()) {
                                // The canvas is posted only while the surface is still valid;
                                // otherwise it is not unlocked and the state is logged.
                                mSurfaceHolder.unlockCanvasAndPost(mCanvas);
                            } else {
                                Log.e(TAG, " mCanvas = " + mCanvas + " mSurfaceHolder = " + mSurfaceHolder);
                            }
                        }
                    }
                }
            }
        }

        // Cleanup runs once the loop ends for any reason: the last frame, stopRealPlay, or the
        // failed-fetch limit.
        if (mVideoFrameData != null) {
            mVideoFrameData.data = null;
            mVideoFrameData = null;
            if (mDesBitmap != null) {
                mDesBitmap.recycle();
                mDesBitmap = null;
            }
            if (mSrcBitmap != null) {
                mSrcBitmap.recycle();
                mSrcBitmap = null;
            }
            System.gc();
        }
        if (mValidFrameData != null) {
            mValidFrameData.clear();
            mValidFrameData = null;
        }
        // mUIHandler must be set before start, since this post and those in the loop use it
        // without a null check.
        mUIHandler.sendEmptyMessage(FoscamEvent.EVENT_PALYBACK_VIDEO_FINISHED);
        mUIHandler = null;
        mSurfaceHolder = null;
        Log.e(TAG, "break draw thread.");
    }

    private void calcImgSize(int bitmapWidth, int bitmapHeight) {
        // Compares aspect ratios by cross-multiplying instead of dividing; either branch leaves
        // the image size equal to the surface size. Example: surface 1080x720, bitmap 1280x720:
        // 720*1280 = 921600 >= 1080*720 = 777600, so the first branch gives 1080x720.
        if (mSurfaceHeight * bitmapWidth >= mSurfaceWidth * bitmapHeight) {
            imgWidth = mSurfaceWidth;
            imgHeight = mSurfaceHeight;
        } else {
            imgHeight = mSurfaceHeight;
            imgWidth = mSurfaceWidth;
        }
    }

    private void initDrawRang() {
        src.left = 0;
        src.top = 0;
        src.right = imgWidth;
        src.bottom = imgHeight;

        // Centres the scaled image: with a 2400x1080 surface capped to 2000x1080, dst.left is 1200
        // - 1000 = 200 and dst.top is 540 - 540 = 0.
        dst.left = mSurfaceWidth / 2 - imgWidth / 2;
        dst.top = mSurfaceHeight / 2 - imgHeight / 2;
        dst.right = imgWidth + dst.left;
        dst.bottom = imgHeight + dst.top;
    }

}
