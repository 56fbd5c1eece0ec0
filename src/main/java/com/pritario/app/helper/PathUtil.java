/*
 * Resolves a Uri to an existing file path without copying anything: file Uris give their path
 * directly, content Uris are asked for their MediaStore DATA column, and every other case ends in
 * URISyntaxException. StorageUtil tries this first and copies the content when it fails.
 */
package com.pritario.app.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.net.URISyntaxException;

/**
 * Finds the file behind a file:// Uri or a MediaStore content:// Uri.
 */
public class PathUtil {

    /**
     * Throws URISyntaxException when the Uri names no file on the device.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException when the provider has
                    // no DATA column; that is caught below and the method falls through to the
                    // exception.
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    if (path != null) {
                        return path;
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        throw new URISyntaxException(uri.toString(), "no file path for this uri");
    }
}
