/*
 * Shrinks and straightens a picked photo off the UI thread. A bounds-only decode measures the
 * image, a power-of-two subsampled decode brings it near the target size, then one matrix finishes
 * the scaling and applies the EXIF rotation before the bitmap is written to the cache folder. Pass
 * the path as the first execute argument; the resulting path reaches onPostExecute.
 */
package com.pritario.app.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales the image at the given path down to at most MAX_SIZE pixels on its longer side, turns
 * it upright by its EXIF orientation and writes it as a new JPEG in the cache folder. The result
 * is the new file's path, or the original path if the image cannot be read or written.
 */
public class ImageCompression extends AsyncTask<String, Void, String> {

    private static final int MAX_SIZE = 1280;
    private static final int QUALITY = 80;
    private final Context context;

    public ImageCompression(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... paths) {
        String path = paths[0];
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This decode fills only outWidth and outHeight and allocates no pixels, so even a very
        // large photo can be measured cheaply.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while halving once more stays at or above MAX_SIZE: a 4000 px
        // side gives 2000 (kept, size 2), then 1000 (stop), so the decode is 2000 px and the
        // matrix scales it by 0.64 to 1280.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        // A fresh Options object is used so the real decode does not inherit inJustDecodeBounds
        // and return no bitmap.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        // The min with 1 means small images are never enlarged; a 900 px photo keeps scale 1.
        float scale = Math.min(1f, MAX_SIZE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        try {
            // Only the three pure rotations are handled; mirrored or unknown orientations leave
            // the image unrotated, and an unreadable EXIF block just skips rotation.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Scaling and rotation happen in this single filtered copy, so the output width and height
        // are swapped for 90 and 270 degrees.
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // The timestamp name gives each call a new file, so earlier results are not overwritten.
        File file = new File(context.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        }
        return file.getAbsolutePath();
    }
}
