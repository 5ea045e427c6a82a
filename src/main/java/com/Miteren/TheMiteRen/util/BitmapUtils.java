package com.Miteren.TheMiteRen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The picture flow's temp file (picked or captured, then cropped in place by uCrop) and the Base64
 * string form in which device pictures are stored and sent.
 */
public class BitmapUtils {

    /**
     * Set only by createTempImageFile and cleared by clearTempImage. storeImage throws while it is
     * null.
     */
    public static String tempImagePath;

    /**
     * Creates the file in the app's external files dir, where a camera app can write. Returns null
     * when it cannot be created.
     */
    public static File createTempImageFile(Context context) {
        try {
            File file = File.createTempFile("miteren_", ".jpg", context.getExternalFilesDir(null));
            tempImagePath = file.getAbsolutePath();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the image into the temp file; a captured image is already there.
     */
    public static void storeImage(Context context, Uri imageUri) {
        // The copy is skipped when the Uri points at the temp file itself, because opening the
        // output truncates that file and would leave it empty.
        if (tempImagePath.equals(imageUri.getPath()))
            return;

        try (InputStream input = context.getContentResolver().openInputStream(imageUri);
             OutputStream output = new FileOutputStream(tempImagePath)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // After a failed copy the temp file may hold part of the image or nothing.
            e.printStackTrace();
        }
    }

    public static void clearTempImage() {
        if (tempImagePath != null)
            new File(tempImagePath).delete();
        tempImagePath = null;
    }

    public static Bitmap loadCroppedImage(Context context) {
        return BitmapFactory.decodeFile(tempImagePath);
    }

    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect. NO_WRAP gives a single line,
        // which decoding with DEFAULT accepts.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap stringToBitmap(String encoded) {
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap toBitmap(String encoded) {
        return stringToBitmap(encoded);
    }
}
