/*
 * Keeps bitmaps in memory under string keys and evicts the earliest inserted entries once their
 * summed byte size exceeds a limit. That limit is set at creation to a third of the runtime's
 * maximum heap. putImg adjusts the running size and then calls checkCache, which trims from the
 * front of the insertion-ordered map; clear resets both the map and the size.
 */
package com.peldetro.widget;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

@Deprecated
public class ImageCache {
	/** 缓存集合 */
	private Map<String, Bitmap> imgs;
	/** 当前缓存大小  */
	private long size;
	/** 限制的缓存大小 */
	private long limtSize;

	private static ImageCache instance;

	private ImageCache(){
		size = 0;
		limtSize = 0;
		imgs = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>());
		/** 设置最大的使用内存  */
		setLimit(Runtime.getRuntime().maxMemory() / 3);
	}

	public static ImageCache getI(){
		if(instance == null){
			instance = new ImageCache();
		}
		return instance;
	}
	/** 设置缓存大小  */
	public void setLimit(long limit) {
		this.limtSize = limit;
	}

	/** 取图片  */
	public Bitmap getImg(String key) {
		if (key == null) 
			return null;
		// 查找这个图片在不在缓存中
		if (!imgs.containsKey(key)) 
			return null;
		else 
			return imgs.get(key);
	}

	/** 新建一个图片缓存 */
	public void putImg(String key, Bitmap newImg) {
		try {
			// 查找这个图片在不在缓存中
			if (imgs.containsKey(key)) {
				// 从缓存总大小中去掉这个图片(新图片可能比缓存有大，所以需要减掉旧的)
				size -= getImgSize(imgs.get(key));
			}
			// 放进缓存
			imgs.put(key, newImg);
			// 计算缓存总大小
			size += getImgSize(newImg);
			// 检查我们缓存的内容是不是超过了规定大小
			checkCache();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/** 计算图片对象的内存大小  */
	private long getImgSize(Bitmap newImg) {
		if (newImg == null) 
			return 0;
		else 
			return newImg.getRowBytes() * newImg.getHeight();
	}

	private void checkCache() {
		Iterator<Map.Entry<String, Bitmap>> iter;
		// Each pass removes the map's first entry until the total is back within the limit, so a
		// single image larger than the limit is itself evicted.
		while (size > limtSize) {
			// 将最老的图片先删掉
			iter = imgs.entrySet().iterator();
			Map.Entry<String, Bitmap> entry = iter.next();
			// 减掉计算的大小
			size -= getImgSize(entry.getValue());
			// 删除这个图片缓存
			iter.remove();
		}
	}
	/** 清理所有图片缓存 */
	public void clear() {
		if (imgs != null) {
			imgs.clear();
			size = 0;
		}
	}

}
