/*
 * Writes bitmaps as JPEG files into per-app folders on shared external storage, and builds the
 * File paths used to look them up later. Folder names come from the app_name string: with app_name
 * "X", saveToSdCard puts sent images in /XImages/Sent under the storage root, while the
 * getFolderPath-based methods use a deeper /X/XImages/Sent/ layout. On Android Q and later
 * saveImageInStorage goes through MediaStore instead: getContentValues builds a pending row,
 * getPublicImageUri inserts it, saveBitmap writes the bytes, and the row is then marked no longer
 * pending. Every method reads the one static Context that the constructor sets, so an instance
 * must be constructed before any call.
 */
package com.pritario.app.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.caldroid.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;

public class ImageStorage {
    /**
     * Shared by all instances: the most recently constructed ImageStorage sets the Context that
     * every method reads for strings and content resolvers.
     */
    private static Context context;

    public ImageStorage(Context contexts) {
        context = contexts;
    }

    /**
     * Returns "success" when the JPEG is written or a file of that name already exists, and an
     * empty string when opening or writing the stream throws. A type of "sent" or "profile" picks
     * a subfolder; any other value uses the base Images folder.
     */
    public String saveToSdCard(Bitmap bitmap, String type, String fileName) {
        File root = Environment.getExternalStorageDirectory();
        String path = "/" + context.getString(R.string.app_name) + "Images";
        if(type.equals("sent")){
            path = "/" + context.getString(R.string.app_name) + "Images/Sent";
        }
        else if(type.equals("profile")){
            path = "/" + context.getString(R.string.app_name) + "Images/Profile";
        }
        // The path starts with a slash, but File(parent, child) still joins it under root, giving
        // for example root/XImages/Sent.
        File dir = new File(root.getAbsoluteFile(), path);
        String res = "success";

        // Sent folders get an empty .nomedia file so media scanners skip them; a failure to create
        // it is only printed and saving continues.
        if(type.equals("sent")){
            dir.mkdirs();
            File file = new File(dir.getAbsoluteFile(), ".nomedia");
            try {
                if(!file.exists())
                    file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else if(type.equals("profile")){
            dir.mkdirs();
        }
        else{
            // mkdir creates only the last level, which is enough here because the base Images
            // folder sits directly under the storage root.
            dir.mkdir();
        }
        File imageFile = new File(dir.getAbsoluteFile(), fileName);
        // An existing file short-circuits the write, so reusing a name with a new bitmap keeps the
        // old image on disk.
        if (imageFile.exists()) {
            return res;
        }
        try {
            OutputStream fos;
            fos = new FileOutputStream(imageFile);
            // JPEG at quality 90 of 100; flush and close run before res is returned so the file is
            // complete.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            res = "";
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns the saved image's file path, or an empty string on failure. On Q and later, type and
     * fileName play no part: the image gets a generated TEMP_ name in the MediaStore folder from
     * getContentValues, and the path comes from PathUtil.getPath. Before Q it follows the same
     * folder rules as saveToSdCard but returns absolute paths.
     */
    public String saveImageInStorage(Bitmap bitmap, String type, String fileName) {
        String res = "";
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The row starts with IS_PENDING set, so other apps do not see it until the update
            // below clears the flag.
            ContentValues tempContentValues = getContentValues();
            ContentResolver resolver = context.getContentResolver();
            Uri tempUri = getPublicImageUri(tempContentValues, resolver);
            try {
                OutputStream tempOutputStream = resolver.openOutputStream(tempUri);
                // saveBitmap closes the stream itself and does nothing when the resolver returned
                // no stream.
                saveBitmap(bitmap, tempOutputStream);
                // The same ContentValues object is reused for the update, so all of its columns
                // are written again along with IS_PENDING now false.
                tempContentValues.put(MediaStore.Images.Media.IS_PENDING, false);
                context.getContentResolver().update(tempUri, tempContentValues, null, null);
                res = PathUtil.getPath(context,tempUri);
            } catch (FileNotFoundException | URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            File root = Environment.getExternalStorageDirectory();
            String path = "/" + context.getString(R.string.app_name) + "Images";
            if (type.equals("sent")) {
                path = "/" + context.getString(R.string.app_name) + "Images/Sent";
            } else if (type.equals("profile")) {
                path = "/" + context.getString(R.string.app_name) + "Images/Profile";
            }
            File dir = new File(root.getAbsoluteFile(), path);

            if (type.equals("sent")) {
                dir.mkdirs();
                File file = new File(dir.getAbsoluteFile(), ".nomedia");
                try {
                    if (!file.exists())
                        file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (type.equals("profile")) {
                dir.mkdirs();
            } else {
                dir.mkdir();
            }
            File imageFile = new File(dir.getAbsoluteFile(), fileName);
            // An existing file returns its path without any write, the same no-overwrite rule as
            // saveToSdCard.
            if (imageFile.exists()) {
                return imageFile.getAbsolutePath();
            }
            try {
                OutputStream fos;
                fos = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
                // Set only after close succeeds, so a failed write returns the empty string.
                res = imageFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Builds MediaStore columns for a new public JPEG under Pictures/<app_name>images. TITLE and
     * DISPLAY_NAME each read the clock separately, so they can differ by a millisecond; DATE_ADDED
     * is in seconds and DATE_TAKEN in milliseconds.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        // RELATIVE_PATH and IS_PENDING exist only from Q on; saveImageInStorage calls this only on
        // that branch.
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_PICTURES + File.separator + context.getString(R.string.app_name) + "images");
        contentValues.put(MediaStore.Images.Media.TITLE, "TEMP_" + String.valueOf(System.currentTimeMillis()));
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "TEMP_" + String.valueOf(System.currentTimeMillis()));
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        contentValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);

        return contentValues;
    }

    /**
     * Returns null both when insert throws, which is logged, and when the resolver itself returns
     * null.
     */
    public Uri getPublicImageUri(ContentValues contentValues, ContentResolver resolver) {
        Uri imageUri = null;
        try {
            imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } catch (Exception e) {
            Log.e("ExternalContentUri ", "-" + e.toString());
        }
        return imageUri;
    }

    /**
     * Writes the bitmap as a quality-90 JPEG and closes fos, which also flushes it. A null stream
     * is skipped and errors are only printed, so the caller cannot tell whether the write
     * happened.
     */
    public void saveBitmap(Bitmap bitmapImage, OutputStream fos) {
        if (fos != null) {
            try {
                bitmapImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves a quality-80 JPEG into the hidden .thumbnails folder, the same folder getImage
     * resolves for subPath "thumb". Returns "success" if written or already present, and an empty
     * string if writing throws.
     */
    public String saveThumbNail(Bitmap bitmap, String fileName) {
        String res = "success";
        String root = "/" + context.getString(R.string.app_name) + "Images/.thumbnails";
        File dir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), root);
        dir.mkdirs();
        // The .nomedia marker is created before every save if it is absent.
        File imageFile = new File(dir.getAbsoluteFile(), ".nomedia");
        try {
            if(!imageFile.exists())
                imageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        File image = new File(dir.getAbsoluteFile(), fileName);
        if (image.exists()) {
            return res;
        }
        try {
            OutputStream fos;
            fos = new FileOutputStream(image);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            res = "";
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Ensures the getFolderPath folder for fileTyp exists with a .nomedia marker and returns its
     * path, for example root/X/XImages/Sent for "sent". Audio folders get the marker too.
     */
    public String getPath(String fileTyp) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), getFolderPath(fileTyp));
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(dir.getAbsoluteFile(), ".nomedia");
        try {
            if (!file.exists())
                file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dir.getPath();
    }

    /**
     * Maps a type to a folder under a top-level app_name folder, with a leading and trailing
     * slash: with app_name "X", "sent" gives "/X/XImages/Sent/" and "audio_receive" gives
     * "/X/XAudio/". "received" and any unknown type share the default "/X/XImages/"; "thumb" has
     * no case of its own.
     */
    public String getFolderPath(String fileTyp) {
        String path = "";
        switch (fileTyp) {
            case "sent":
                path = context.getString(R.string.app_name) + "/" + context.getString(R.string.app_name) + "Images/Sent/";
                break;
            case "received":
                path = context.getString(R.string.app_name) + "/" + context.getString(R.string.app_name) + "Images/";
                break;
            case "profile":
                path = context.getString(R.string.app_name) + "/" + context.getString(R.string.app_name) + "Images/Profile/";
                break;
            case "audio_sent":
                path = context.getString(R.string.app_name) + "/" + context.getString(R.string.app_name) + "Audio/Sent/";
                break;
            case "audio_receive":
                path = context.getString(R.string.app_name) + "/" + context.getString(R.string.app_name) + "Audio/";
                break;
            default:
                path = context.getString(R.string.app_name) + "/" + context.getString(R.string.app_name) + "Images/";
                break;
        }
        return "/" + path;
    }

    /**
     * Builds the path for imageName without creating anything, and returns null only when the
     * storage root is missing or an exception is thrown. Image types use folders directly under
     * the root, so "sent" gives root/XImages/Sent/name, where saveToSdCard writes, while the audio
     * types follow the getFolderPath layout. An unknown subPath falls back to the base Images
     * folder.
     */
    public File getImage(String subPath, String imageName) {
        try {

            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            File dir = new File(path);
            if (!dir.exists())
                return null;
            String imagePath = "/" + context.getString(R.string.app_name) + "Images/";
            if (subPath.equals("sent")) {
                imagePath = "/" + context.getString(R.string.app_name) + "Images/Sent/";
            } else if (subPath.equals("profile")) {
                imagePath = "/" + context.getString(R.string.app_name) + "Images/Profile/";
            } else if (subPath.equals("thumb")) {
                imagePath = "/" + context.getString(R.string.app_name) + "Images/.thumbnails/";
            } else if (subPath.equals("audio_sent")) {
                imagePath = "/" + context.getString(R.string.app_name) + "/" + context.getString(R.string.app_name) + "Audio/Sent/";
            } else if (subPath.equals("audio_receive")) {
                imagePath = "/" + context.getString(R.string.app_name) + "/" + context.getString(R.string.app_name) + "Audio/";
            }

            // Plain string concatenation: imagePath starts and ends with a slash, so imageName is
            // appended directly.
            return new File(dir + imagePath + imageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * False both when getImage returns null and when the file is absent.
     */
    public boolean checkIfFileExists(String subPath, String imageName) {

        File file = getImage(subPath, imageName);

        return file != null && file.exists();

    }

    /**
     * Looks in the app-specific Music folder, creating the subPath folder as a side effect. If
     * that folder is null, File(null, imageName) resolves imageName alone as a relative path.
     */
    public boolean checkIfInternalFileExists(String subPath, String imageName) {

        File file = new File(getInternalCacheDirectory(subPath), imageName);
        return file.exists();

    }

    /**
     * Returns a File in the getFolderPath folder for subPath, creating the folder if needed but
     * not the file itself; null only if an exception is thrown.
     */
    public File createFile(String subPath, String imageName) {
        File file = null;
        try {
            File dir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), getFolderPath(subPath));
            if (!dir.exists())
                dir.mkdirs();

            file = new File(dir.getAbsoluteFile(), imageName);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * True only when the file decodes to a bitmap, which reads the whole image into memory; a file
     * that exists but is not a decodable image counts as missing.
     */
    public boolean checkifImageExists(String subPath, String imageName) {
        Bitmap b = null;
        String path = getImage(subPath, imageName).getAbsolutePath();
        if (path != null)
            b = BitmapFactory.decodeFile(path);
        return b != null && !b.equals("");
    }

    /**
     * Unlike getImage, this follows the getFolderPath layout, so "sent" gives
     * root/X/XImages/Sent/name rather than the folder saveToSdCard writes to. Returns null if the
     * storage root does not exist.
     */
    public File getFile(String subPath, String imageName) {
        try {

            String path = Environment.getExternalStorageDirectory().toString();
            File dir = new File(path);
            if (!dir.exists())
                return null;
            return new File(dir.getPath() + getFolderPath(subPath) + imageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * getExternalFilesDir returns null when app-specific external storage is unavailable. mkdir
     * creates one level only, so a nested subPath whose parent is missing is not created, and the
     * File is returned either way.
     */
    private File getInternalCacheDirectory(String subPath) {

        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (dir == null)
            return null;

        File sub = new File(dir,subPath);

        if (!sub.exists())
            sub.mkdir();


        return sub;

    }

}
