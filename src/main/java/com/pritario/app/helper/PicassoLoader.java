/*
 * Helpers for Picasso loads shown in two steps. blur gives a Transformation to put on the
 * thumbnail request, and loadImage runs the thumbnail request first and starts the full request
 * from its callback, so the full image replaces the preview in the same ImageView.
 */
package com.pritario.app.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/**
 * Progressive image loading: a blurred preview first, then the full image over it.
 */
public class PicassoLoader {

    private static final int BLUR_FACTOR = 10;

    /**
     * Blurs by shrinking the bitmap BLUR_FACTOR times and scaling it back up with filtering.
     */
    public static Transformation blur(Context context) {
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                int width = source.getWidth(), height = source.getHeight();
                // The max with 1 keeps tiny images valid, since createScaledBitmap does not accept
                // a zero size: a 25 by 8 source shrinks to 2 by 1.
                Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, width / BLUR_FACTOR),
                        Math.max(1, height / BLUR_FACTOR), true);
                Bitmap blurred = Bitmap.createScaledBitmap(small, width, height, true);
                // createScaledBitmap can hand back its input when the size is unchanged, so a
                // bitmap is recycled only when it is not the one returned; Picasso expects the
                // source recycled when a new bitmap comes back.
                if (small != blurred) {
                    small.recycle();
                }
                if (source != blurred) {
                    source.recycle();
                }
                return blurred;
            }

            @Override
            public String key() {
                // Picasso caches by request plus transformation key, so this keeps blurred results
                // apart from the plain image.
                return "blur" + BLUR_FACTOR;
            }
        };
    }

    /**
     * Shows thumb in imageView, then loads full keeping the thumbnail as its placeholder. If the
     * thumbnail fails, full is still loaded.
     */
    public static void loadImage(RequestCreator thumb, final RequestCreator full, final ImageView imageView) {
        thumb.into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                // The blurred thumbnail now showing becomes the placeholder, so the view does not
                // go blank while the full image loads.
                full.placeholder(imageView.getDrawable()).into(imageView);
            }

            @Override
            public void onError(Exception e) {
                full.into(imageView);
            }
        });
    }
}
