/*
 * Process-wide static state that screens fill and read between starts; none of it is saved, so it
 * lasts only as long as the app's process.
 */
package com.sollemex.www.sollemex;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared between the screens: the output folder, the preference keys and the lists a tool
 * fills before it starts the next screen.
 */
public class AppState {

    /**
     * The public Downloads folder, where every tool writes. "" until MainActivity or
     * initDownloadDirectory sets it.
     */
    public static String downloadDirectory = "";

    /** Name of the SharedPreferences file that holds the dark-mode flag and the launch counter. */
    public static final String firstTimeKey = "pdf_tool_preferences";

    /**
     * Key of the dark-mode boolean; screens read it with a default of true.
     */
    public static final String darkModeKey = "dark_mode";

    /** PDFs chosen for merging, with their display names at the same indices. */
    public static final ArrayList<String> pdfPaths = new ArrayList<>();
    /**
     * Kept in step: index i of pdfPaths and index i of pdfNames describe one file, so add to and
     * remove from both together.
     */
    public static final ArrayList<String> pdfNames = new ArrayList<>();

    /** Images chosen for Image to PDF, with their file names at the same indices. */
    public static final ArrayList<Uri> pdfUris = new ArrayList<>();
    public static final ArrayList<String> fileNames = new ArrayList<>();

    /** Page thumbnails of the open document, in page order, and the selected page indices. */
    public static List<Bitmap> thumbnails = new ArrayList<>();
    public static ArrayList<Integer> positions = new ArrayList<>();

    /**
     * Sets downloadDirectory to the public Downloads path; the folder itself is not created here.
     */
    public static void initDownloadDirectory() {
        downloadDirectory = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
    }
}
