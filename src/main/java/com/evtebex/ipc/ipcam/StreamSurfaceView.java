/*
 * Draws decoded frames on a plain SurfaceView. setVideoSize allocates an RGB_565 bitmap of the
 * video size, and surfaceChanged records the view's bounds as the destination rectangle.
 * sendDrawData copies each frame's bytes into the bitmap and draws it scaled into that rectangle.
 * Frames are skipped until a bitmap exists.
 */
package com.evtebex.ipc.ipcam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evtebex.ipc.ipcam.Log.LogUtil;

import java.nio.ByteBuffer;

public class StreamSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private Context mContext;
	Bitmap    bitmap= null;
	Rect      dst = new Rect();
	ByteBuffer mbuffer;
	public StreamSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mHolder  = this.getHolder();
		initSurfaceView();
	}

	public StreamSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mHolder  = this.getHolder();
		initSurfaceView();
		}

	public StreamSurfaceView(Context context) {
		super(context);
		mHolder = this.getHolder();
		initSurfaceView();
		}
	/**
	 * The array must hold at least width*height*2 bytes for the RGB_565 bitmap; for example,
	 * 640x480 needs 614400. The canvas is posted whenever it was locked, even when nothing was
	 * drawn.
	 */
	public void sendDrawData(byte[] data) {
		mbuffer = ByteBuffer.wrap(data);
		if (mHolder != null) {
			Canvas canvas = mHolder.lockCanvas();
			if (bitmap != null && canvas != null) {
				drawData(canvas);
			}
			if (canvas != null) {
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
	private void initSurfaceView() {
		mHolder.addCallback(this);
	}
	public void setVideoSize(int width, int height) {
		// A zero height leaves any previous bitmap in place, or none at all, in which case frames
		// are not drawn.
		if(height != 0) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		}
	}
	public int setVideoRotation(int degree) {
		return 0;
	}
	public SurfaceHolder getHolder() {
		return super.getHolder();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w,int h) {
		getWidth();
		dst.left =getLeft();
		dst.top = getTop();

		dst.right = getRight();
		dst.bottom = getBottom();
		LogUtil.i("w="+w+"h="+h);
		
	}

	private void drawData(Canvas canvas) {
		// Rewinds the buffer so each copy starts at the first pixel byte.
		mbuffer.position(0);
		bitmap.copyPixelsFromBuffer(mbuffer);
		if (bitmap != null && canvas != null) {
			canvas.drawBitmap(bitmap, null, dst,null);
		}
	}

	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
	


	private SurfaceHolder mHolder;


	
	}
