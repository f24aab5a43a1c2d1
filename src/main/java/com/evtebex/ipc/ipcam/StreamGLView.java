/*
 * GLSurfaceView that only ever draws a black frame: every public draw request asks for one render,
 * and each render clears the viewport to opaque black.
 */
package com.evtebex.ipc.ipcam;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL ES 2 view of the stream; renders on request only. Until the player hands it a frame it
 * shows black.
 */
public class StreamGLView extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * The client version must be set before setRenderer, and the render mode only after it, so
     * these three calls keep this order; with WHEN_DIRTY, frames are drawn only on requestRender.
     */
    public StreamGLView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    static boolean IsSupported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 is ES 2.0.
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public void DrawBlack() {
        requestRender();
    }

    public void ReDraw(int type) {
        requestRender();
    }

    public void setVideoSize(int width, int height) {
        requestRender();
    }

    public void release() {
        onPause();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
