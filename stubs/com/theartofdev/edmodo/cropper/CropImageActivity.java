// Stand-in for the image cropper's CropImageActivity (com.theartofdev.edmodo.cropper), which is
// not served from Maven Central. It shows no crop frame: it cuts the middle of the picked image to
// the requested proportions, scales it to the requested size, writes it as a JPEG to the cache
// directory and returns its file Uri with RESULT_OK (RESULT_CANCELED when the image can't be read).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final String TAG = "CropImageActivity";
    private static final int JPEG_QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE_URI);
        int width = intent.getIntExtra(CropImage.EXTRA_REQUESTED_WIDTH, 0);
        int height = intent.getIntExtra(CropImage.EXTRA_REQUESTED_HEIGHT, 0);
        try {
            File cropped = crop(source, width, height);
            Intent result = new Intent();
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(cropped));
            setResult(RESULT_OK, result);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "can't crop " + source, e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private File crop(Uri source, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = openSource(source)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // Decode no larger than twice the requested size needs.
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sampleSize * 2) >= width
                    && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap;
        try (InputStream in = openSource(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) throw new IOException("not an image");

        bitmap = rotateUpright(source, bitmap);

        // With no positive requested width and height, the whole upright image is written
        // uncropped, whereas the library's crop screen lets the user choose an area.
        if (width > 0 && height > 0) {
            // The cut is chosen automatically rather than by the user: for a 4000×3000 bitmap and
            // a 1000×1000 request, scale is 1/3, so a 3000×3000 square starting at x 500 is cut
            // and scaled down.
            float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            int cutWidth = Math.min(bitmap.getWidth(), Math.round(width / scale));
            int cutHeight = Math.min(bitmap.getHeight(), Math.round(height / scale));
            Bitmap cut = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cutWidth) / 2,
                    (bitmap.getHeight() - cutHeight) / 2, cutWidth, cutHeight);
            bitmap = Bitmap.createScaledBitmap(cut, width, height, true);
        }

        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("can't write " + file);
            }
        }
        return file;
    }

    private InputStream openSource(Uri source) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) throw new IOException("can't open " + source);
        return in;
    }

    /**
     * A camera photo may be stored sideways with its turn noted in EXIF.
     */
    private Bitmap rotateUpright(Uri source, Bitmap bitmap) throws IOException {
        int orientation;
        try (InputStream in = openSource(source)) {
            orientation = new ExifInterface(in).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
