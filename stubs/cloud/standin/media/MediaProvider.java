// Stand-in for the phone's media store (content authority "media"): MediaScannerConnection's "scan_file"
// call registers a file and returns its Uri; a query on that Uri gives the file's path, MIME type and date.
package standin.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {
    private final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) return null;
        if (!paths.contains(arg)) paths.add(arg);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external", paths.indexOf(arg)));
        return out;
    }

    /**
     * This stub ignores projection, selection and sort and always returns these three columns,
     * while Android's media provider returns only the requested columns.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        File f = new File(paths.get(Integer.parseInt(uri.getLastPathSegment())));
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATE_ADDED});
        c.addRow(new Object[]{f.getPath(), URLConnection.guessContentTypeFromName(f.getName()), f.lastModified() / 1000});
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
