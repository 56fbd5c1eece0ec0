/*
 * Gives a path that File APIs can open: PathUtil's direct path is used when it is readable,
 * otherwise the Uri's content is streamed into the cache folder under its OpenableColumns display
 * name, or a timestamp name when it has none.
 */
package com.pritario.app.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

/**
 * Turns a picked Uri into a readable file path: the file itself when the Uri names one, otherwise
 * a copy of its content in the cache folder under the document's display name.
 */
public class StorageUtil {

    public StorageUtil(Context context) {
    }

    /**
     * Returns null when the content cannot be read.
     */
    public String getRealPath(Context context, Uri uri) {
        try {
            String path = PathUtil.getPath(context, uri);
            // A direct path can exist yet be unreadable to this app; that case falls through to
            // the copy like a Uri with no path.
            if (new File(path).canRead()) {
                return path;
            }
        } catch (URISyntaxException e) {
            // No direct file: the content is copied below.
        }
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        if (name == null) {
            name = "file_" + System.currentTimeMillis();
        }
        // getName drops any directory part of the display name so the copy lands in the cache
        // folder; a later copy with the same name replaces the earlier one.
        File file = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream, ending the loop, and only the bytes actually read
            // are written.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // null tells the caller nothing usable came out; a partly written copy may stay in the
            // cache.
            return null;
        }
        return file.getAbsolutePath();
    }
}
