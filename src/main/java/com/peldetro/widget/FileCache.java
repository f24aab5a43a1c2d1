/*
 * Keeps one shared cache directory for the app, chosen on first use, and turns file names into
 * files or paths inside it; external storage is preferred, and the app's internal cache directory
 * is used when storage isn't mounted or the folder can't be made.
 */
package com.peldetro.widget;

import android.content.Context;
import android.os.Environment;

import com.peldetro.helper.FileHelper;

import java.io.File;

public class FileCache {
	private File cacheDir;
	private static FileCache instance;

	private FileCache(Context context) {
		// 找一个可用的缓存路径
		if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(FileHelper.getExternalSdCardPath()+"/hn/dataCache");
		} else {
			cacheDir = context.getCacheDir();
		}
		if (!cacheDir.exists()) {
			// A false result means the external folder could not be created, so the internal cache
			// directory is used instead.
			if (!cacheDir.mkdirs()) {
				cacheDir = context.getCacheDir();
			}
		}
	}

	public static FileCache Maker(Context context) {
		if (instance == null) {
			instance = new FileCache(context);
		}
		return instance;
	}

	// 清理缓存文件
	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files == null) 
			return;
		for (File f:files)
			f.delete();
	}
	
	public File getFile(String name){
		File f = new File(cacheDir, name);
		return f;
	}
	
	public String getSavePath(){
		return cacheDir.getAbsolutePath();
	}
	
	public String getFilePath(String name){
		return cacheDir.getAbsolutePath()+"/"+name;
	}
}
