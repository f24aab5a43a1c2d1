package com.peldetro.helper;

import android.os.Environment;

public class FileHelper {

    /**
     * Root of the external storage; the app keeps its files under "/hn/" there.
     */
    public static String getExternalSdCardPath() {
        // An absolute path with no trailing slash, so callers append "/hn/..." themselves.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
