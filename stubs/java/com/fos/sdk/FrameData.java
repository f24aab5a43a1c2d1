// Stand-in for the com.fos.sdk camera library: a video or audio frame read from a camera.
package com.fos.sdk;

public class FrameData {
    public byte[] data;
    public int len;
    public int picWidth;
    public int picHeight;
}
