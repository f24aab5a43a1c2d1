/*
 * Collects the media files in the app's folder, looks up their MediaStore entries, and groups them
 * for display. refreshDB must run first. It connects a MediaScannerConnection and asks it to scan
 * every regular file in the folder from ComBase.getFilePath. As scans complete it fills a
 * path-to-Uri map, and it calls refreshDbFinish once none are pending. scan then queries each Uri
 * and builds one GalleryInfo per non-empty file. It hands these to group, which sorts them and
 * splits them into rows of at most three same-day items.
 */
package com.peldetro.gallery;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.ralsanix.ComBase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GalleryTool {

    /**
     * Receives refreshDbFinish; set by refreshDB and cleared by clearAll.
     */
    private OnGalleryListener listener;
    private MediaScannerConnection connection = null;
    /**
     * Maps each scanned file path to the content Uri the scanner returned; null until refreshDB
     * runs and again after clearAll.
     */
    private HashMap<String, Uri> uris;
    /**
     * Number of scans still outstanding; the refresh finishes when it drops back to zero.
     */
    private int count = 0;
    private Context context;

    public GalleryTool(Context context) {
        this.context = context;
    }

    //查询并分组
    public List<List<GalleryInfo>> scan() {
        // Requires refreshDB to have created uris; each Uri contributes at most one item, read
        // from the first row of its query.
        List<GalleryInfo> infos = new ArrayList<>();
        //判断是数组是否有数据
        if(uris.size()==0){
            infos=new ArrayList<GalleryInfo>();
        }
        for (String key : uris.keySet()){
            Uri uri=uris.get(key);
            Cursor cursor=context.getContentResolver().query(uri,null,null,null,null);
            if(cursor!=null){
                cursor.moveToFirst();
                // DATA holds the file path on disk, used both for display and for the size check
                // below.
                String filePath=cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String id=null;
                String date=null;
                // DATE_TAKEN is read only when the column exists; it then serves as both id and
                // date, and id stays null otherwise.
                if(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN)!=-1){
                    id=cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
                    date=cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
                }
                String type=cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                if(date==null){
                    // DATE_ADDED is in seconds, so appending "000" turns it into a millisecond
                    // string, e.g. "1500000000" becomes "1500000000000".
                    date=cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED))+"000";
                }
                GalleryInfo galleryInfo=new GalleryInfo();
                galleryInfo.setId(id);
                galleryInfo.setFilePath(filePath);
                galleryInfo.setDate(date);
                if(!TextUtils.isEmpty(type)){
                    galleryInfo.setType(type);
                    // A media store without a duration column (the stand-in's) leaves it unset.
                    if(type.startsWith("video")&&cursor.getColumnIndex(MediaStore.Video.Media.DURATION)!=-1){
                        String duration=cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                        galleryInfo.setDuration(duration);
                    }
                    }else{
                        // A null or empty MIME type is treated as an image.
                        galleryInfo.setType("image");
                }
                Log.i("Ban",galleryInfo.toString());
                File file=new File(galleryInfo.getFilePath());
                long size=file.length();
                // Zero-length files are skipped; File.length also returns 0 for a path that no
                // longer exists.
                if(size!=0){
                    infos.add(galleryInfo);
                }
                cursor.close();
            }
        }
        return group(infos);
    }


    //扫描文件夹获取数据库能显示的图片
    public void refreshDB(OnGalleryListener listener) {
        // Each call starts over: the pending count, listener and Uri map are reset before
        // scanning.
        this.count=0;
        this.listener=listener;
        if(this.uris!=null){
            this.uris.clear();
            this.uris=null;
        }
        this.uris=new HashMap<>();
        final String path = ComBase.getFilePath(context);
        File file=new File(path);
        // A missing folder means nothing to scan, so the listener is told at once and no
        // connection is made.
        if(!file.exists()){
            if(this.listener!=null){
                this.listener.refreshDbFinish();
            }
           return;
        }
        this.connection=new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                File file=new File(path);
                if(file.exists()&&file.isDirectory()){
                    File[] files=file.listFiles();
                    // All files are counted before any scan is requested, so count holds the full
                    // total before onScanCompleted starts lowering it and cannot reach zero
                    // part-way through the requests.
                    for(File f:files){
                        if(f.isFile()){
                            count++;
                        }
                    }
                    for(File f:files){
                        if(f.isFile()){
                            GalleryTool.this.connection.scanFile(f.getAbsolutePath(),null);
                        }
                    }
                    // With no regular files no scan ever completes, so the disconnect and finish
                    // notice have to happen here.
                    if(count==0){
                        GalleryTool.this.connection.disconnect();
                        if(GalleryTool.this.listener!=null){
                            GalleryTool.this.listener.refreshDbFinish();
                        }
                    }

                }
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                GalleryTool.this.uris.put(path,uri);
                // Each completed scan lowers the pending count; the last one disconnects and
                // reports the finish.
                count --;
                if(count==0 ){
                    GalleryTool.this.connection.disconnect();
                    if (GalleryTool.this.listener!=null) {
                        GalleryTool.this.listener.refreshDbFinish();
                    }
                }
            }
        });
        this.connection.connect();
    }

    //对数据进行分组
    private List<List<GalleryInfo>> group(List<GalleryInfo> infos) {
        // Nothing to group gives an empty list; the code below needs at least one item to seed the
        // first group.
        if (infos == null || infos.size() == 0) {
            return new ArrayList<>();
        }
        List<List<GalleryInfo>> groups = new ArrayList<>();
        // Sorting uses GalleryInfo's own ordering, so the neighbours compared below are adjacent
        // in that order.
        Collections.sort(infos);
        for (GalleryInfo g : infos) {
            System.out.println(g.toString());
        }

        List<GalleryInfo> cache = new ArrayList<>();
        cache.add(infos.get(0));

        // Dates are compared as yyyy-MM-dd strings in the default time zone, so two items share a
        // day when these strings match.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // Trace for days d1,d1,d1,d1,d2: the first three fill one group, the fourth starts a new
        // group because the cache is full, and d2 starts a third, giving sizes 3, 1 and 1.
        for (int i = 1; i < infos.size(); i++) {
            long timeOne = infos.get(i - 1).getDate().getTime();
            long timeTwo = infos.get(i).getDate().getTime();
            String dateOne = sdf.format(timeOne);
            String dateTwo = sdf.format(timeTwo);

            //如果日期不相同或者当前组已有3个数据就添加到group，数据进入新的组
            if (!dateOne.equals(dateTwo) || cache.size() >= 3) {
                groups.add(cache);
                cache = new ArrayList<>();
            }
            cache.add(infos.get(i));
        }
        // The last group is added after the loop, since inside it only a boundary flushes the
        // cache.
        groups.add(cache);
        return groups;
    }

    public static List<String> getAllImagePath(List<GalleryInfo> infos) {

        // One path per item in the same order, videos included.
        List<String> url = new ArrayList<>();
        for (GalleryInfo g : infos) {
            url.add(g.getFilePath());
        }
        return url;
    }

    //清除gallery资源
    public void clearAll() {
        if(this.connection!=null){
           this.connection.disconnect();
           this.connection=null;
        }
        // After this, scan needs another refreshDB before it has a Uri map again.
        if(this.uris!=null){
            this.uris.clear();
            this.uris=null;
        }
        this.listener=null;


    }

}
