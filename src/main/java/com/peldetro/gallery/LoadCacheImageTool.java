/*
 * Produces display bitmaps for gallery images and videos through two cache layers. loadCacheImage
 * first checks a static in-memory LruCache keyed by the source path. On a miss,
 * loadLocalCacheImage decodes the original, either a downsampled image or a video frame, and
 * writes it as a quality-25 WEBP file into a catch folder beside the source. It then decodes that
 * file with a sample size chosen from its size and the requested view size, which reach the decode
 * step through instance fields. The other public methods reuse these decode and save helpers.
 */
package com.peldetro.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.LruCache;

import com.peldetro.widget.FileCache;
import com.ralsanix.ComBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 加载局部缓存图片
 * loadCacheImage 方法就是核心
 */
public class LoadCacheImageTool {
    /**
     * Set by each loadCacheImage call and read by loadLocalCacheImage when it picks a sample size.
     */
    private int viewHeight;
    private int viewWidth;
    /**
     * The cache is static, so every instance shares it. Its capacity of 24 * 1024 * 1024 is
     * counted in bytes, because sizeOf returns each bitmap's byte count.
     */
    private static LruCache<String, Bitmap> cacheMap;

    /**
     * Later instances reuse the cache the first one created, so cached bitmaps are shared by all
     * tools.
     */
    public LoadCacheImageTool() {
        //图片缓存为空时才创建缓存
        if (cacheMap == null) {
            cacheMap = new LruCache<String, Bitmap>(24 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }
    }

    public Bitmap loadCacheImage(String path, String fileType, int viewHeight, int viewWidth) {
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;

        // The memory cache is keyed by the original file path, not by the cache file path.
        Bitmap bitmap = cacheMap.get(path);
        if (bitmap != null) {    //如果有缓存,直接返回
            return bitmap;
        } else {                //如果没有从本地加载返回
            bitmap = loadLocalCacheImage(path, fileType);
            // Null results are not cached, so a file that fails to decode is retried on every
            // call.
            if (!TextUtils.isEmpty(path) && bitmap != null) {  //如果本地最终返回的不是空
                cacheMap.put(path, bitmap);                //将加载的图片全部缓存到内存中
            }
        }
        return bitmap;
    }

    /**
     * On the first call for a path this writes the cache file and calls itself once more; that
     * call takes the else branch and decodes the file.
     */
    private Bitmap loadLocalCacheImage(String path, String fileType) {
        //获得缓存图片的路径
        String cacheFilePath = getCacheImagePath(path);
        File file = new File(cacheFilePath);

        if (!file.exists()) {                //如果缓存图片不存在,才执行保存缓存图片的方法
            Bitmap bitmap = null;
            // fileType is matched by substring, so MIME types such as image/jpeg or video/mp4 both
            // work; any other type yields null.
            if (fileType.contains("image")) {
                bitmap = loadLocalBigImage(path);
            } else if (fileType.contains("video")) {
                bitmap = getVideoThumbnail(path);
            }
            if (bitmap == null) {
                return null;
            }
            saveToCacheDir(bitmap, cacheFilePath);
            // If saving left no file, the decoded bitmap is returned directly, since recursing
            // would only repeat the save.
            if (!file.exists()) {
                return bitmap;
            }
            // The large decoded bitmap is released before the recursive call loads the compressed
            // copy.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
            //先生成缓存图片,再进入方法读取file
            return loadLocalCacheImage(path, fileType);
        } else {        //如果有直接进入下面逻辑,返回图片bitmap

            Bitmap bitmap = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Size in whole KB, e.g. 300000 bytes gives 292, which falls in the scaled branch
                // below.
                long fileSize = file.length() / 1024;
                //如果大小小于256k,那么就直接加载返回
                if (fileSize < 256) {
                    options.inSampleSize = 1;
                    if (viewHeight != 0 || viewWidth != 0) {
                        // Example: with a 1080 by 1920 screen and a 360 by 640 view both ratios
                        // are 3, so the file decodes at a third of each side; taking the smaller
                        // ratio keeps the larger decoded size.
                        int widthRatio = (int) Math.ceil((double) ComBase.SCREEN_WIDTH / viewWidth);
                        int heightRatio = (int) Math.ceil((double) ComBase.SCREEN_HEIGHT / viewHeight);
                        options.inSampleSize = Math.min(widthRatio, heightRatio);
                    }
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    return bitmap;
                } else {       //如果不小于256k就按比例缩小加载
                    options.inSampleSize = 15;//将图片的宽度和高度缩小为1/15
                    FileInputStream fis = new FileInputStream(file);
                    bitmap = BitmapFactory.decodeStream(fis, null, options);
                    fis.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    }

    //得到图片的缓存文件路径
    private String getCacheImagePath(String path) {
        // Example: /x/y/a.jpg maps to /x/y/catch/a.jpg.cache, and the catch folder is created here
        // if missing.
        String cacheImageDir = new File(path).getParent();

        cacheImageDir += "/catch/";
        if (!new File(cacheImageDir).exists()) {
            new File(cacheImageDir).mkdirs();
        }
        String fileName = new File(path).getName() + ".cache";
        return cacheImageDir + fileName;
    }

    //保存图片到缓存文件 并且质量压缩
    private void saveToCacheDir(Bitmap bitmap, String cacheFile) {
        FileOutputStream out = null;
        try {
            // The bitmap is written as WEBP at quality 25 whatever the file name says; the stream
            // is flushed only when compress reports success and is closed in finally either way.
            out = new FileOutputStream(cacheFile);
            if (bitmap.compress(Bitmap.CompressFormat.WEBP, 25, out)) {
                out.flush();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //保存文件到指定目录
    public void saveToDir(Bitmap bitmap, String toFile) {
        //saveToCacheDir 包含了质量压缩方法 这里指定了地址 就不用保存缓存文件
        saveToCacheDir(bitmap, toFile);
    }

    //如果读取本地大图 则执行此方法
    public Bitmap loadLocalBigImage(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        File file = new File(path);

        //设置SampleSize
        long fileSize = file.length() / 1024;

        // Sample size grows by one per 512 KB of file, e.g. 1000 KB gives ceil(1.95) = 2; up to
        // 128 KB decodes at full size, and 129 to 512 KB still rounds up to 1.
        if (fileSize > 128) {
            float round = fileSize / 512.0f;
            opts.inSampleSize = (int) Math.ceil(round);
        } else {
            opts.inSampleSize = 1;
        }

        System.out.println("inSamPle:" + opts.inSampleSize);

        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);

        return bitmap;
    }

    /**
     * 获取指定视频的一帧图片
     *
     * @param filePath 源视频文件路径
     */
    public Bitmap getVideoThumbnail(String filePath) {
        // 获取视频的缩略图
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // The retriever is released in finally even after the frame is returned; a data source
        // that throws yields null.
        try {
            //根据文件路径获取到VideoCapture的帧
            retriever.setDataSource(filePath);
            //获得一帧图片
            return retriever.getFrameAtTime();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return null;
    }

    //从本地查看
    public Drawable getADSFromLocal(Context context, String htmlString, String regex, int... size) {

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(htmlString);

        // Only the first match is used, and only when the pattern has exactly one capturing group,
        // whose text is the image URL looked up in the file cache.
        if (matcher.find()) {
            if (matcher.groupCount() == 1) {
                String imageUrl = matcher.group(1);

                FileCache fc = FileCache.Maker(context);
                File file = fc.getFile(imageUrl);

                if (file.exists()) {
                    Bitmap file_bitmap;

                    // Without exactly two sizes the screen size is used; when given, size[0] is
                    // the height and size[1] the width.
                    if (size == null || size.length != 2) {
                        file_bitmap = loadCacheImage(file.getAbsolutePath(), "image", ComBase.SCREEN_HEIGHT, ComBase.SCREEN_WIDTH);
                    } else {
                        file_bitmap = loadCacheImage(file.getAbsolutePath(), "image", size[0], size[1]);
                    }

                    return new BitmapDrawable(context.getResources(), file_bitmap);
                }
            }
        }

        // Null means no match, a different group count, or no cached file for the URL.
        return null;
    }

    //生产视频缩略图并保存到本地
    public Bitmap getCubeVideoThumb(String path) {
        Bitmap bitmap = getVideoThumbnail(path);
        if (bitmap != null) {
            // The thumbnail is saved next to the video as path plus .thumb, e.g. clip.mp4.thumb,
            // and is not put in the memory cache.
            saveToCacheDir(bitmap, path + ".thumb");
        }

        return bitmap;
    }
}
