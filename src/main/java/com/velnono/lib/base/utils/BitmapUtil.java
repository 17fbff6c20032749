/*
 * Saves bitmaps to the shared external image collection through MediaStore and finds them again by
 * display name. addPictureToAlbum inserts a row and writes the image into the URI the insert
 * returns. getImageFile queries rows whose DISPLAY_NAME matches and opens one input stream per
 * row. The caller receives those streams open and is responsible for closing them.
 */
package com.velnono.lib.base.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class BitmapUtil {

    /**
     * The format argument is stored only as the MIME type; the bytes written are always JPEG at
     * quality 100. Any exception while opening, writing or closing returns false.
     */
    public static boolean addPictureToAlbum(Context context, Bitmap bitmap, String name, String format) {
        // 把文件插入到系统图库
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, name);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, format);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            OutputStream outStream = context.getContentResolver().openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns an empty list when the query returns null or matches nothing; a row whose content
     * cannot be opened is skipped rather than failing the whole call.
     */
    public static List<InputStream> getImageFile(Context ctx, String name) {
        String [] projection = new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.ImageColumns.DATA };

        List<InputStream> ret = new ArrayList<>();
        ContentResolver mContentResolver = ctx.getContentResolver();
        String selectString = MediaStore.Images.Media.DISPLAY_NAME + "=?";
        // String.valueOf turns a null name into the text "null", which is then matched literally.
        String[] selectArgs = new String[] { String.valueOf(name) };

        // Sorting newest modified first makes the returned list follow that order.
        Cursor c = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selectString, selectArgs, MediaStore.MediaColumns.DATE_MODIFIED +" DESC");

        if (c != null && c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(MediaStore.Images.Media._ID);
            int _id;
            Uri uri;
            do {
                _id = c.getInt(columnIndex);
                // Builds each row's content URI from its _ID, so id 42 becomes the collection URI
                // followed by "/42".
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, _id + "");
                try {
                    InputStream is = ctx.getContentResolver().openInputStream(uri);
                    ret.add(is);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return ret;
    }

}
