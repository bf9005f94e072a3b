// Stand-in for Android-Image-Cropper's CropImage: crops in this process, with no crop screen. The
// picture is cut to its centre square when the aspect ratio is fixed, shrunk to fit the requested
// size, written to the cache folder as JPEG and handed to the fragment's onActivityResult.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    private static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        return new ActivityResult((Uri) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT));
    }

    public static class ActivityResult {

        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    public static class ActivityBuilder {

        private final Uri source;
        private boolean fixAspectRatio;
        private int requestedWidth;
        private int requestedHeight;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        /**
         * The guidelines choice is ignored here, as there is no crop screen; the real builder
         * hands it to the crop screen's guideline display.
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
            return this;
        }

        /**
         * The resize option is ignored. start only ever shrinks the picture to fit and never
         * enlarges it, whereas the real library acts on the option chosen.
         */
        public ActivityBuilder setRequestedSize(int width, int height, CropImageView.RequestSizeOptions options) {
            requestedWidth = width;
            requestedHeight = height;
            return this;
        }

        public void start(Context context, final Fragment fragment) {
            Intent data = null;
            int resultCode = CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE;
            try (InputStream in = context.getContentResolver().openInputStream(source)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (fixAspectRatio) {
                    width = height = Math.min(width, height);
                }
                Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
                float scale = Math.min(1f, Math.min((float) requestedWidth / width, (float) requestedHeight / height));
                if (requestedWidth > 0 && requestedHeight > 0 && scale < 1f) {
                    cropped = Bitmap.createScaledBitmap(cropped, Math.round(width * scale), Math.round(height * scale), true);
                }
                File output = File.createTempFile("cropped", ".jpg", context.getCacheDir());
                try (OutputStream out = new FileOutputStream(output)) {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                data = new Intent().putExtra(CROP_IMAGE_EXTRA_RESULT, Uri.fromFile(output));
                resultCode = Activity.RESULT_OK;
            } catch (IOException | RuntimeException e) {
                // An unreadable picture comes back as the cropper's error result
            }
            // On failure the result Intent stays null, whereas the real crop screen returns an
            // Intent whose result carries the error.
            final Intent result = data;
            final int code = resultCode;
            new Handler(Looper.getMainLooper()).post(() -> fragment.onActivityResult(CROP_IMAGE_ACTIVITY_REQUEST_CODE, code, result));
        }
    }
}
