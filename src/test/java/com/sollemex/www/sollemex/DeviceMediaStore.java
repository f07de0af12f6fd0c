/*
 * Answers MediaStore image requests from the public Pictures folder, so image pickers under test
 * find real files. query and openFile both map a single-item Uri to a file through image(), using
 * its last path segment. query builds one MatrixCursor row per existing file, and openFile hands
 * back the same file. Inserts, deletes and updates are refused.
 */
package com.sollemex.www.sollemex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

/**
 * The device's part of MediaStore, which the host here lacks: it lists the images "n.png" in the
 * public Pictures folder, in name order, each with its _ID n, DATA path and DISPLAY_NAME, and opens
 * them.
 */
public class DeviceMediaStore extends ContentProvider {

    private static File folder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /** Image n is the file "n.png". */
    private static File image(Uri uri) {
        // The last path segment is taken as the image number, so a Uri ending in 3 maps to 3.png.
        return new File(folder(), uri.getLastPathSegment() + ".png");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // Only the exact collection Uri lists the whole folder. Any other Uri is read as a single
        // image.
        File[] images = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? folder().listFiles() : new File[]{image(uri)};
        // Files sort by path, which compares names as strings, so 10.png comes before 2.png.
        Arrays.sort(images);
        for (File image : images) {
            // A single-item Uri naming a missing file gives an empty cursor rather than an error.
            if (!image.exists()) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                // _ID is the name without ".png", so 3.png gives "3". DATA is the absolute path,
                // and any other column, such as DISPLAY_NAME, gets the full name.
                switch (projection[c]) {
                    case MediaStore.Images.Media._ID: row[c] = image.getName().replace(".png", ""); break;
                    case MediaStore.Images.Media.DATA: row[c] = image.getAbsolutePath(); break;
                    default: row[c] = image.getName(); break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The file is opened read-only whatever mode is asked for, and a missing file throws
        // FileNotFoundException.
        return ParcelFileDescriptor.open(image(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri reports PNG, the only kind of file this store serves.
        return "image/png";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert, delete and update all throw, so the store stays read-only.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
