/*
 * Image utilities for pictures reached through content Uris. They decode bitmaps, resolve a Uri to
 * a file path through the MediaStore DATA column, save through MediaStore or ImageSaver into
 * "SRimages", and rotate or scale bitmaps. Orientation comes from EXIF data read at a file path:
 * isImageTurned reports it, and rotateImageFromExif turns the bitmap to match.
 * getImageUrlWithAuthority decodes a Uri's stream, inserts the bitmap into MediaStore and resolves
 * that new entry back to a path.
 */
package com.brimenia.setregistry.helpers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.loader.content.CursorLoader;

import com.brimenia.setregistry.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageHelper
{
    /**
     * Longest side, in pixels, above which resizeImage and rotateAndResizeImage scale a bitmap
     * down.
     */
    static final int MAX_IMAGE_DIMENSIONS = 2560;

    public static Bitmap getBitmapFromUri(Uri uri)
    {
        // try-with-resources closes the stream. Any exception, such as a Uri that cannot be
        // opened, is printed and yields null, and decodeStream itself returns null for data it
        // cannot decode.
        try (InputStream inputStream = BaseApplication.getContentResolverSingleton().openInputStream(uri))
        {
            return BitmapFactory.decodeStream(inputStream);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get a File for the _data path that the given content Uri resolves to.
     *
     * @param context The context.
     * @param uri The Uri to query.
     */
    public static File getFileFromUri(final Context context, final Uri uri) {
        return new File(getRealPathFromURI(context, uri));
    }


    /**
     * Returns the DATA column of the first row. loadInBackground is called directly, so the query
     * runs on the calling thread, and getColumnIndexOrThrow throws if the provider has no such
     * column.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri)
    {
        String result;
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader cursorLoader = new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        result = cursor.getString(column_index);
        return result;
    }

    public static String storeBitmapOnDevice(Bitmap bitmap)
    {
        // The title is "sr_image_" followed by the current time in milliseconds, so saves made at
        // different moments get distinct titles; the result is the string MediaStore returns for
        // the inserted image.
        String timeStamp = "sr_image_" + System.currentTimeMillis();
        String url = MediaStore.Images.Media.insertImage(BaseApplication.getContentResolverSingleton(), bitmap, timeStamp , "");

        return url;
    }

    public static String storeBitmapOnDevice(Context context, Bitmap bitmap)
    {
        String timeStamp = "sr_image_" + System.currentTimeMillis() + ".jpg";
        // Unlike the other ImageSaver overloads, this one saves to internal storage
        // (setExternal(false)) under a ".jpg" name.
        String result = new ImageSaver(context).setExternal(false).setFileName(timeStamp).setDirectoryName("SRimages").save(bitmap);

        return result;
    }

    public static String storeBitmapOnDevice(Context context, byte[] bytes)
    {
        String timeStamp = "sr_image_" + System.currentTimeMillis() + ".jpeg";
        // Saves to external storage under a ".jpeg" name; the bytes are passed to ImageSaver as
        // given.
        String result = new ImageSaver(context).setExternal(true).setFileName(timeStamp).setDirectoryName("SRimages").save(bytes);

        return result;
    }


    public static String storeBitmapOnDevice(Context context, Bitmap bitmap, String fileName)
    {
        String result = new ImageSaver(context).setExternal(true).setFileName(fileName).setDirectoryName("SRimages").save(bitmap);

        return result;
    }

    /**
     * Any orientation other than NORMAL counts as turned, including UNDEFINED stored in the file.
     * A missing tag, or a failure to resolve or read the file, leaves NORMAL and gives false.
     */
    public static boolean isImageTurned(Context context, Uri imageUri)
    {
        ExifInterface exif;
        int orientation = ExifInterface.ORIENTATION_NORMAL;

        try
        {
            exif = new ExifInterface(getRealPathFromURI(context, imageUri));

            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return orientation != ExifInterface.ORIENTATION_NORMAL;
    }

    /**
     * Crops the bitmap from its top-left corner to an aspect ratio of at most 1.33, then turns
     * landscape sources by 90 degrees. For 4000x2000, 2.0 > 1.33 gives w = 2660, so a 2660x2000
     * crop is rotated into 2660 tall by 2000 wide. A 1000x2000 source gives h = 1330 and is
     * returned as a 1000x1330 crop with no turn. The turn test uses the source size, not the
     * cropped size.
     */
    public static Bitmap rotateImage(Bitmap src)
    {
        double ratio = 1.33;
        int h = src.getHeight();
        int w = src.getWidth();

        float h_ = (float)h;
        float w_ = (float)w;

        if (w_ / h_ > ratio)
        {
            Log.d("ImageHelper", "new width");
            w = (int)((h_ * ratio));
        }
        else if (h_ / w_ > ratio)
        {
            Log.d("ImageHelper", "new height");
            h = (int)((w_ * ratio));
        }


        if (src.getWidth() > src.getHeight())
        {
            Matrix matrix = new Matrix();

            matrix.postRotate(90);

            return Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
        }

        return Bitmap.createBitmap(src, 0, 0, w, h);
    }

    /**
     * Scales so the longer side becomes 2560 while keeping the aspect ratio: 5120x3000 gives ratio
     * 0.5 and a 2560x1500 result. It returns null when neither side exceeds 2560, so callers keep
     * their own bitmap in that case.
     */
    public static Bitmap resizeImage(Bitmap src)
    {
        int height = src.getHeight();
        int width = src.getWidth();
        Matrix matrix = null;

        if (src != null && (height > MAX_IMAGE_DIMENSIONS || width > MAX_IMAGE_DIMENSIONS))
        {
            float newDimension = width > height ? (float)width : (float)height;
            float ratio = MAX_IMAGE_DIMENSIONS / newDimension;

            matrix = new Matrix();
            matrix.postScale(ratio, ratio);

            return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
        }
        return null;
    }

    /**
     * The first decode reads only the bounds, without pixels. The second samples by min(width/500,
     * height/500) in integer division. For 3000x2000 that is min(6, 4) = 4, giving about 750x500.
     * A side under 500 gives 0, which the decoder treats as 1, and other sample values are rounded
     * down to a power of two.
     */
    public static Bitmap resizeImage(String filename)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int MAX_SIZE = 500;

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int size = Math.min(width/MAX_SIZE, height/MAX_SIZE);

        options.inJustDecodeBounds = false;
        options.inSampleSize = size;
        options.inPurgeable = true;

        return BitmapFactory.decodeFile(filename, options);
    }

    /**
     * Uses the same scaling as resizeImage, then a 90-degree turn: 5120x3000 becomes 1500 wide by
     * 2560 tall. It returns null when no side exceeds 2560.
     */
    public static Bitmap rotateAndResizeImage(Bitmap src)
    {
        int height = src.getHeight();
        int width = src.getWidth();
        Matrix matrix = null;

        if (src != null && (height > MAX_IMAGE_DIMENSIONS || width > MAX_IMAGE_DIMENSIONS))
        {
            float newDimension = width > height ? (float)width : (float)height;
            float ratio = MAX_IMAGE_DIMENSIONS / newDimension;

            matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            matrix.postRotate(90);

            return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
        }
        return null;
    }

    public static String getImageSelectedPath(Activity activity, Uri selectedImageUri)
    {
        String[] projection = { MediaStore.Images.Media.DATA };
        // managedQuery ties the cursor to the activity's lifecycle. A null cursor makes the method
        // return null.
        Cursor cursor = activity.managedQuery(selectedImageUri, projection, null, null,null);

        if(cursor != null)
        {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            return cursor.getString(column_index);
        }
        return null;
    }

    /**
     * Inserts the bitmap into MediaStore with the title "sr_dl_temp" and parses the returned
     * string as a Uri.
     */
    private static Uri writeToTempImageAndGetPathUri(Context inContext, Bitmap inImage)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "sr_dl_temp", null);

        return Uri.parse(path);
    }

    /**
     * Only Uris with an authority are handled; others return null. context is cast to Activity, so
     * a non-Activity context throws ClassCastException.
     */
    public static String getImageUrlWithAuthority(Context context, Uri uri)
    {
        InputStream inputStream = null;
        String imgPath = null;

        if(uri.getAuthority() != null)
        {
            try
            {
                inputStream = context.getContentResolver().openInputStream(uri);

                Bitmap bmp = BitmapFactory.decodeStream(inputStream);

                // The returned path belongs to the copy just inserted into MediaStore, not to the
                // original Uri. A FileNotFoundException leaves imgPath null.
                imgPath = getImageSelectedPath((Activity)context, writeToTempImageAndGetPathUri(context, bmp));
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (inputStream != null)
                    {
                        inputStream.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
            return imgPath;
        }
        return null;
    }

    /**
     * Rotates the full bitmap with filtering. A 90- or 270-degree angle swaps width and height in
     * the result.
     */
    public static Bitmap rotateImage(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();

        matrix.postRotate(angle);

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static Bitmap rotateImageFromExif(String imagePath, Bitmap src)
    {
        try
        {
            ExifInterface ei = new ExifInterface(imagePath);
            // A missing tag reads as UNDEFINED. That value, NORMAL, flips, and any read failure
            // all return src unchanged.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            switch(orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotateImage(src, 90);

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotateImage(src, 180);

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateImage(src, 270);

                default:
                    return src;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return src;
    }

    /**
     * Plain substring test on the whole Uri string against that provider authority.
     */
    public static boolean isNewGooglePhotosUri(Uri uri) {
        return uri.toString().contains("com.google.android.apps.photos.contentprovider");
    }
}
