package com.brimenia.setregistry.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves images into an app directory, internal or in the app's external pictures folder.
 */
public class ImageSaver {
    private static final String TAG = "ImageSaver";
    private final Context context;
    private boolean external;
    private String fileName;
    private String directoryName;

    public ImageSaver(Context context) {
        this.context = context;
    }

    /**
     * true saves under getExternalFilesDir(DIRECTORY_PICTURES), false in app-private storage.
     */
    public ImageSaver setExternal(boolean external) {
        this.external = external;
        return this;
    }

    /**
     * Sets the file name, extension included.
     */
    public ImageSaver setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /**
     * Sets the directory the file goes into.
     */
    public ImageSaver setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
        return this;
    }

    /**
     * Saves the bitmap as JPEG; returns the saved file's URI string, or null on failure.
     */
    public String save(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return save(out.toByteArray());
    }

    /**
     * Saves the bytes as they are; returns the saved file's URI string (file://), or null on
     * failure.
     */
    public String save(byte[] bytes) {
        File dir = external
                ? new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), directoryName)
                : context.getDir(directoryName, Context.MODE_PRIVATE);
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return Uri.fromFile(file).toString();
        } catch (IOException e) {
            Log.e(TAG, "Could not save " + file, e);
            return null;
        }
    }
}
