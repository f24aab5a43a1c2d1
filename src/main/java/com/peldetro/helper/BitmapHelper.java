/*
 * Writes a bitmap as a PNG to the file FileCache gives for a camera id, deleting any existing file
 * first.
 */
package com.peldetro.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.peldetro.widget.FileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelper {

    public static void onSave(Context context, Bitmap bm, String cameraId) {
        File file = FileCache.Maker(context).getFile(cameraId);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fileOutputStream = null;
        try {
            // If the file cannot be created the method returns without writing; I/O errors are
            // printed, not thrown, and the finally block closes the stream.
            if (!file.createNewFile())
                return;
            fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 has no effect.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);// 将图片压缩到流中
            fileOutputStream.flush();
            Log.v("BitmapHelper", "文件保存完成：" + cameraId);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
