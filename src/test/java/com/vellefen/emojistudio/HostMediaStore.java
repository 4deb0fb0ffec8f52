/*
 * Gives tests a fake gallery. install empties the static row list and registers this provider
 * under MediaStore's authority; addImage writes a one-colour PNG and appends a row of MediaStore
 * columns for it; query copies matching rows into a MatrixCursor. Because the rows are static,
 * install must run before a test's addImage calls, or rows from earlier tests remain.
 */
package com.vellefen.emojistudio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part of the device gallery, which Robolectric does not give: a provider for
 * MediaStore's authority listing the image files a test writes. It answers any projection of the
 * columns it keeps and honours a selection of the form "column = ?".
 */
public class HostMediaStore extends ContentProvider {
    private static final List<Map<String, Object>> images = new ArrayList<>();

    public static void install() {
        images.clear();
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
    }

    /**
     * Writes a picture of one colour into the bucket's folder and lists it.
     */
    public static File addImage(File folder, String name, int width, int height, int color) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Map<String, Object> row = new HashMap<>();
        // Ids count from 1 in the order images are added, so the first image gets 1.
        row.put(MediaStore.Images.Media._ID, (long) images.size() + 1);
        // Every file in one folder shares this bucket id, the folder path's hash as a string; the
        // query compares string forms, so a selection on BUCKET_ID returns exactly that folder's
        // images.
        row.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(folder.getPath().hashCode()));
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        // DATE_TAKEN is kept in milliseconds and DATE_ADDED in seconds, the units MediaStore uses
        // for these columns.
        row.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
        row.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified() / 1000);
        images.add(row);
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : images) {
            if (selection != null) {
                // Only the column name left of the first '=' is used, compared with the first
                // selection argument; for "bucket_id = ?" the column is "bucket_id", and any
                // further condition is ignored.
                String column = selection.split("=")[0].trim();
                if (!String.valueOf(row.get(column)).equals(selectionArgs[0])) {
                    continue;
                }
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A requested column that the row lacks comes back as null.
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri is reported as PNG, matching the files addImage writes.
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
