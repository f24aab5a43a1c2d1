/*
 * Renders the camera's live video onto a SurfaceHolder. initRealPlay takes the SDK handle from
 * FoscamDeviceManager and, when it is positive, creates the FrameData and sets isRunning.
 * setSurfaceHolder supplies the surface and records its size. run then loops with a 10 ms pause:
 * under lockDraw it fetches a frame, copies its pixels into an ARGB_8888 bitmap sized to the
 * frame, scales that to the surface size and draws it onto a locked canvas. stopRealPlay clears
 * the flag and, holding the same lock, recycles the bitmaps and drops the frame and the surface,
 * so teardown never overlaps a draw in progress.
 */
package com.peldetro.p2p.foscam.function;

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
import com.peldetro.p2p.foscam.event.VideoSpeedEvent;

import java.nio.ByteBuffer;

public class RealPlayThread extends Thread {

    private static String TAG = "RealPlayThread";
    private int mIpcHandler; // 播放句柄
    private FrameData mVideoFrameData = null;
    private Canvas mCanvas = null;
    private SurfaceHolder mSurfaceHolder = null;
    private Handler mUIHandler = null;
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    private int imgWidth = 0;
    private int imgHeight = 0;
    /**
     * Upper bound, in pixels, on each side of the scaled bitmap.
     */
    final int maxWidth = 2000;
    final int maxHeight = 2000;
    private Bitmap mSrcBitmap = null;
    private Bitmap mDesBitmap = null;
    private ByteBuffer mValidFrameData = null;
    /**
     * Guards the surface holder, surface size, frame buffer and bitmaps shared between run,
     * setSurfaceHolder and stopRealPlay.
     */
    private final Object lockDraw = new Object();
    private boolean isRunning = false;

    public RealPlayThread() {
        super(TAG);
    }

    /** 设置SurfaceHolder */
    public void setSurfaceHolder(SurfaceHolder sh) {
        // The size is read under the lock, so run never scales to one holder's size while drawing
        // to another.
        synchronized (lockDraw) {
            mSurfaceHolder = sh;

            if (mSurfaceHolder != null) {
                mSurfaceWidth = mSurfaceHolder.getSurfaceFrame().width();
                mSurfaceHeight = mSurfaceHolder.getSurfaceFrame().height();
            }
        }

    }

    /** 设置 UI更新 Handler */
    public void setUiHandler(Handler handler) {
        mUIHandler = handler;
    }

    /** 初始化实况播放 */
    public boolean initRealPlay() {
        Log.e(TAG, "initRealPlay().");

        mIpcHandler = FoscamDeviceManager.getInstance().getFoscamHandler();
        // Only a positive handle is accepted. With zero or a negative handle, isRunning stays
        // false and run exits at once.
        if (mIpcHandler > 0) {
            mVideoFrameData = new FrameData();
            isRunning = true;
            return true;
        } else {
            Log.e(TAG, "initRealPlay fail.");
            return false;
        }

    }

    /** 停止实况播放 */
    public void stopRealPlay() {
        isRunning = false;
        Log.e(TAG, "stopRealPlay().0");
        // Teardown waits for run to leave its locked section. run re-checks isRunning on entering
        // the lock and returns, so it never touches the recycled bitmaps.
        synchronized (lockDraw) {
            Log.e(TAG, "stopRealPlay().1");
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

            mSurfaceHolder = null;

        }

    }

    @Override
    public void run() {
        Integer ret = new Integer(-1);
        VideoSpeedEvent videoSpeedEvent=new VideoSpeedEvent();
        while (isRunning) {

            if (mIpcHandler > 0) {
                synchronized (lockDraw) {
                    // Checked again inside the lock, because stopRealPlay may have cleared the
                    // flag and freed the buffers while this thread waited.
                    if (!isRunning)
                        return;

                    // Without a valid surface the iteration is skipped, and continue also skips
                    // the 10 ms sleep at the end of the loop.
                    if (mSurfaceHolder == null
                            || (!mSurfaceHolder.getSurface().isValid()))
                        continue;

                    // The frame data is copied below into an ARGB_8888 bitmap, so it must hold at
                    // least picWidth × picHeight × 4 bytes for copyPixelsFromBuffer.
                    FosSdkJNI.GetVideoData(mIpcHandler,
                                mVideoFrameData,
                                2);

                    if (mVideoFrameData != null && mVideoFrameData.len > 0) {
                        try {
                            // 绘图
                            mCanvas = mSurfaceHolder.lockCanvas();
                            if (mCanvas != null) {
                                mValidFrameData = ByteBuffer
                                        .wrap(mVideoFrameData.data);
                                // The source bitmap is reused across frames and recreated only
                                // when the frame size changes, for example from 1280×720 to
                                // 640×360.
                                if (mSrcBitmap == null
                                        || mSrcBitmap.getWidth() != mVideoFrameData.picWidth
                                        || mSrcBitmap.getHeight() != mVideoFrameData.picHeight) {
                                    mSrcBitmap = Bitmap
                                            .createBitmap(
                                                    mVideoFrameData.picWidth,
                                                    mVideoFrameData.picHeight,
                                                    Bitmap.Config.ARGB_8888);
                                }
                                mSrcBitmap.copyPixelsFromBuffer(mValidFrameData);
                                // Rewinds the wrapper after the copy; a new ByteBuffer is still
                                // wrapped around the data for each frame.
                                mValidFrameData.rewind();
                                if (mSrcBitmap != null) {
                                    // calcImgSize sets the size to the surface size. A 1920×1080
                                    // surface stays 1920×1080, while a 2400×1080 surface is capped
                                    // to 2000×1080 on the next lines.
                                    calcImgSize(mSrcBitmap.getWidth(),
                                            mSrcBitmap.getHeight());
                                    // Past 2000 pixels per side the scaled size is capped at
                                    // 2000 and may not fill the whole surface.
                                    imgWidth = Math.min(imgWidth, maxWidth);
                                    imgHeight = Math.min(imgHeight, maxHeight);
                                    if (imgWidth <= maxWidth
                                            && imgHeight <= maxHeight)
                                        mDesBitmap = Bitmap
                                                .createScaledBitmap(mSrcBitmap,
                                                        imgWidth, imgHeight,
                                                        false);
                                } else {
                                    mDesBitmap = null;
                                }
                                if (mDesBitmap != null && mCanvas != null) {
                                    initDrawRang();
                                    mCanvas.drawColor(Color.BLACK);
                                    // src, from (0,0) to (imgWidth, imgHeight), is passed as both
                                    // source and destination, so the scaled bitmap is drawn at the
                                    // canvas origin over the black fill.
                                    mCanvas.drawBitmap(mDesBitmap, src, src, null);
                                }
                            } else {
                                // 未取到画布时直接进入下一轮
                                continue;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs even after an exception, so a locked canvas is always posted;
                            // when lockCanvas returned null there is nothing to unlock.
                            if (mCanvas != null && mSurfaceHolder != null) {
                                mSurfaceHolder.unlockCanvasAndPost(mCanvas);
                            }
                        }
                    }
                }
            } else {
                Log.e(TAG, "handler error.");
            }
            // Pauses 10 ms per pass, which keeps the loop at about 100 iterations per second at
            // most.
            SystemClock.sleep(10);
        }
        Log.e(TAG, "break draw thread.");
    }

    private void calcImgSize(int picWidth, int picHeight) {
        // Both branches assign the surface width and height, so a 640×480 frame on a 1080×720
        // surface yields 1080×720 whatever its aspect ratio.
        if (mSurfaceHeight * picWidth >= mSurfaceWidth * picHeight) {
            imgWidth = mSurfaceWidth;
            imgHeight = mSurfaceHeight;
        } else {
            imgHeight = mSurfaceHeight;
            imgWidth = mSurfaceWidth;
        }
    }

    private Rect src = new Rect();

    private Rect dst = new Rect();

    /**
     * Sets src to the image size at the origin and dst to that size centred on the surface.
     * Example: a 1080×720 surface and an 800×600 image give dst left 140, top 60, right 940,
     * bottom 660.
     */
    private void initDrawRang() {
        src.left = 0;
        src.top = 0;
        src.right = imgWidth;
        src.bottom = imgHeight;

        dst.left = mSurfaceWidth / 2 - imgWidth / 2;
        dst.top = mSurfaceHeight / 2 - imgHeight / 2;
        dst.right = imgWidth + dst.left;
        dst.bottom = imgHeight + dst.top;
    }
}
