/*
 * Static helpers used in two steps: pickImage starts a chooser for a result, and the activity
 * passes its onActivityResult arguments to getImageFromResult. A content URI from a gallery or
 * file app is decoded downsampled and, from Android N on, turned upright from its EXIF
 * orientation. A camera result without a URI falls back to the Bitmap in the extras.
 */
package com.pritario.app.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.pritario.app.Utils.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a chooser of gallery/file apps (and the camera) for one image, and decodes the picked
 * image from the activity result.
 */
public class ImagePicker {
    private static final String TAG = "ImagePicker";
    private static final int DEFAULT_REQUEST_CODE = 234;
    /** Longest side, in pixels, of a decoded image. */
    private static final int MAX_SIZE = 1280;

    public static void pickImage(Activity activity, String chooserTitle) {
        pickImage(activity, chooserTitle, DEFAULT_REQUEST_CODE, false);
    }

    public static void pickImage(Activity activity, String chooserTitle, int requestCode, boolean galleryOnly) {
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE offers only items that can be opened as a
        // stream, which decodeUri relies on.
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(pickIntent, chooserTitle);
        if (!galleryOnly) {
            // Without EXTRA_OUTPUT the camera returns its picture as the "data" extra; the
            // chooser leaves it out when no camera app exists.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        activity.startActivityForResult(chooser, requestCode);
    }

    /**
     * Returns the picked image, or null when the pick failed or was cancelled.
     */
    public static Bitmap getImageFromResult(Context context, int requestCode, int resultCode, Intent imageReturnedIntent) {
        if (resultCode != Activity.RESULT_OK || imageReturnedIntent == null) {
            return null;
        }
        // A URI takes precedence; the extras are checked for a camera Bitmap only when there is
        // none.
        Uri uri = imageReturnedIntent.getData();
        if (uri != null) {
            try {
                return decodeUri(context, uri);
            } catch (IOException e) {
                Logger.e(TAG, "decode failed: " + e.getMessage());
                return null;
            }
        }
        if (imageReturnedIntent.getExtras() != null && imageReturnedIntent.getExtras().get("data") instanceof Bitmap) {
            return (Bitmap) imageReturnedIntent.getExtras().get("data");
        }
        return null;
    }

    private static Bitmap decodeUri(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels. The stream is then
        // reopened because it cannot be rewound.
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();

        int sampleSize = 1;
        // Doubles the sample size while halving again still leaves the longest side at or above
        // MAX_SIZE. A 4000 px side stops at 2 (4000/4 = 1000 < 1280), giving about 2000 px, while
        // sides under 2560 stay at 1.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        // New options, so inJustDecodeBounds from the first pass is no longer set.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        // The framework's ExifInterface takes an InputStream only from API 24 (N), so older
        // devices get the bitmap unrotated.
        if (bitmap == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return bitmap;
        }

        in = context.getContentResolver().openInputStream(uri);
        int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        in.close();
        // Mirrored and transposed orientations fall through to 0 and are left as decoded.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 or 270 degree rotation swaps width and height; filter true smooths the resampled
        // pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
