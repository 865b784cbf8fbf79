package com.zalvabex.ilock.lockios.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SaveUtils {

    /**
     * Saves the picture in Pictures/folder as name plus the mime type's extension. From Android Q
     * on it goes through MediaStore and the content Uri is returned as a string; before Q the file
     * is written directly and its path is returned (the callers scan it).
     */
    public static String saveBitmap(Context context, Bitmap bitmap, Bitmap.CompressFormat format,
                                    String mimeType, String folder, String name) throws IOException {
        String fileName = name + "." + mimeType.substring(mimeType.indexOf('/') + 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folder);
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("MediaStore refused " + fileName);
            }
            try (OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null || !bitmap.compress(format, 100, out)) {
                    throw new IOException("Could not write " + fileName);
                }
            } catch (IOException e) {
                resolver.delete(uri, null, null);
                throw e;
            }
            return uri.toString();
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Could not create " + dir);
        }
        File file = new File(dir, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("Could not write " + fileName);
            }
        }
        return file.getAbsolutePath();
    }
}
