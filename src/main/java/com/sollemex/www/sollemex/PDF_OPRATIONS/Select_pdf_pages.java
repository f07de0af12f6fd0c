/*
 * Lets the user pick pages of a PDF from a thumbnail grid and then delete them, extract them into
 * a new PDF, or extract their text into a .txt file. The "function" intent extra chooses which of
 * these the toolbar's share item runs. PageRenderTask renders one thumbnail per page into
 * AppState.thumbnails off the UI thread and then calls setupAdapter, which empties
 * AppState.positions and attaches PageSelectAdapter. The three operations read the selected
 * zero-based page indices from AppState.positions. Each one builds a 1-based page list, lets
 * iText's PdfReader keep only those pages, writes a file with a unique name in the download
 * directory, and then opens the output browser or, on error, the failure popup.
 */
package com.sollemex.www.sollemex.PDF_OPRATIONS;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextExtractionStrategy;
import com.sollemex.www.sollemex.AppState;
import com.sollemex.www.sollemex.FaileTask_popup;
import com.sollemex.www.sollemex.Output_Directory_Activity;
import com.sollemex.www.sollemex.R;
import com.sollemex.www.sollemex.adapter.PageSelectAdapter;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The activity is shared by three operations, and the "function" extra picks one of them on save.
 */
public class Select_pdf_pages extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * path is the source PDF. function is matched without regard to case against "Delete" and
     * "Extract", and any other value runs text extraction.
     */
    String path = "", function = "";
    /**
     * Holds 0 while rendering succeeds and 1 after a failure, and is read in onPostExecute.
     */
    int renderStatus = 0;
    RecyclerView recyclerView;
    PageSelectAdapter adapter;
    RelativeLayout mainLayout;

    SharedPreferences prefs;

    ProgressDialog progressDialog;

    /**
     * Colors the root layout and toolbar for the theme. In light mode the toolbar uses its own
     * color.
     */
    private void applyBackground(boolean darkMode) {
        if (darkMode) {
            this.mainLayout.setBackgroundColor(this.getResources().getColor(R.color.darkModeBackground));
            this.toolbar.setBackgroundColor(this.getResources().getColor(R.color.darkModeBackground));
        } else {
            this.mainLayout.setBackgroundColor(this.getResources().getColor(R.color.lightModeBackground));
            this.toolbar.setBackgroundColor(this.getResources().getColor(R.color.lightModeToolbar));
        }
    }


    /**
     * Keeps every page whose zero-based index is not selected. An empty selection only shows a
     * snackbar and writes nothing.
     */
    public void deletePages() {

        if (AppState.positions.size() > 0) {

            PdfReader pdfReader = null;
            FileOutputStream outputStream = null;
            try {
                pdfReader = new PdfReader(path);
                ArrayList<Integer> pages = new ArrayList<>();
                pages.clear();

                // The loop runs over the thumbnail count, which equals the page count. For
                // example, with 5 pages and positions [1, 3], pages becomes [1, 3, 5].
                for (int i = 0; i < AppState.thumbnails.size(); i++) {
                    if (!AppState.positions.contains(i)) {
                        pages.add(i + 1);
                    }
                }

                Collections.sort(pages);

                // The reader now holds only the listed pages, so the stamper below writes just
                // those.
                pdfReader.selectPages(pages); //select only selected pages(except deleted pages)

                if (AppState.downloadDirectory.equalsIgnoreCase("")) {
                    AppState.initDownloadDirectory();
                }

                String baseFileName = new File(path).getName();

                // The match is case-sensitive. "report.pdf" becomes "report" and then
                // "report_Deleted.pdf".
                if (baseFileName.endsWith(".pdf")) {
                    baseFileName = baseFileName.replaceAll("\\b\\.pdf\\b", "");
                }
                String fileName = baseFileName + "_Deleted.pdf";

                File output = new File(AppState.downloadDirectory + "/" + fileName);

                // Avoids overwriting an existing file. If "a_Deleted.pdf" exists, the loop tries
                // "a_(1)_Deleted.pdf", then "a_(2)_Deleted.pdf", and so on until a name is free.
                if (output.exists()) {

                    int count = 1;

                    while (output.exists()) {
                        String newFileName = baseFileName + "_(" + count + ")_Deleted.pdf";
                        output = new File(AppState.downloadDirectory + "/" + newFileName);
                        count++;
                    }
                }

                output.createNewFile();

                outputStream = new FileOutputStream(output.getAbsolutePath());
                // Closing the stamper is what writes the selected pages into the output file.
                PdfStamper stamper = new PdfStamper(pdfReader, outputStream);
                stamper.close();
                pdfReader.close();
                openOutputDirectory();
            } catch (Exception e) {
                // Releases the source and the output file that the failure left open.
                IOUtils.closeQuietly(outputStream);
                if (pdfReader != null) {
                    pdfReader.close();
                }
                showFailure();
            }

        } else {
             showSnackbar(getResources().getString(R.string.no_pages_selected));
        }
    }


    /**
     * Shows a short message anchored to the root layout. It is used when nothing is selected.
     */
    public void showSnackbar(String txt) {
         Snackbar.make(mainLayout, txt, BaseTransientBottomBar.LENGTH_SHORT).show();
    }

    /**
     * Opens the failure popup and closes this screen, so the user cannot retry from here.
     */
    public void showFailure() {
        startActivity(new Intent(Select_pdf_pages.this, FaileTask_popup.class));
        Select_pdf_pages.this.finish();

    }

    /**
     * Points the output browser at the download directory before starting it, then closes this
     * screen.
     */
    public void openOutputDirectory() {
        Output_Directory_Activity.currentPath = AppState.downloadDirectory;
        startActivity(new Intent(Select_pdf_pages.this, Output_Directory_Activity.class));
        Select_pdf_pages.this.finish();
    }


    /**
     * Only the delete operation asks for confirmation. The positive button runs deletePages, and
     * the negative one just closes the dialog.
     */
    public void confirmDelete() {
        AlertDialog.Builder dialogbBuilder = new AlertDialog.Builder(Select_pdf_pages.this);
        dialogbBuilder.setMessage(getResources().getString(R.string.delete_select_pages_message));
        dialogbBuilder.setPositiveButton(getResources().getString(R.string.delete_select_pages_yes_proces), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deletePages();
            }
        });
        dialogbBuilder.setNegativeButton(getResources().getString(R.string.delete_select_pages_no_wait), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogbBuilder.create().show();

    }


    /**
     * The inverse of deletePages: it keeps only the selected pages. With 5 pages and positions [1,
     * 3], pages becomes [2, 4], and the result is written as "<name>_Extracted.pdf".
     */
    public void extractPages() {

        if (AppState.positions.size() > 0) {

            PdfReader pdfReader = null;
            FileOutputStream outputStream = null;
            try {
                pdfReader = new PdfReader(path);
                ArrayList<Integer> pages = new ArrayList<>();
                pages.clear();

                for (int i = 0; i < AppState.thumbnails.size(); i++) {
                    if (AppState.positions.contains(i)) {
                        pages.add(i + 1); // if contains current page to extracted pages
                    }
                }

                // Original order is kept in the output whatever order the pages were picked in.
                Collections.sort(pages);

                pdfReader.selectPages(pages); // keep only the selected pages

                if (AppState.downloadDirectory.equalsIgnoreCase("")) {
                    AppState.initDownloadDirectory();
                }

                String baseFileName = new File(path).getName();

                if (baseFileName.endsWith(".pdf")) {
                    baseFileName = baseFileName.replaceAll("\\b\\.pdf\\b", "");
                }
                String fileName = baseFileName + "_Extracted.pdf";

                File output = new File(AppState.downloadDirectory + "/" + fileName);

                // Uses the same unique-name scheme as the other operations, with
                // "_(n)_Extracted.pdf" as the suffix.
                if (output.exists()) {

                    int count = 1;

                    while (output.exists()) {
                        String newFileName = baseFileName + "_(" + count + ")_Extracted.pdf";
                        output = new File(AppState.downloadDirectory + "/" + newFileName);
                        count++;
                    }
                }

                output.createNewFile();

                outputStream = new FileOutputStream(output.getAbsolutePath());
                PdfStamper stamper = new PdfStamper(pdfReader, outputStream);
                stamper.close();
                pdfReader.close();

                openOutputDirectory();
            } catch (Exception e) {
                // Releases the source and the output file that the failure left open.
                IOUtils.closeQuietly(outputStream);
                if (pdfReader != null) {
                    pdfReader.close();
                }
                showFailure();
            }

        } else {
             showSnackbar(getResources().getString(R.string.no_pages_selected));
        }
    }


    /**
     * Writes the plain text of the selected pages, one block per page, to a .txt file. Unlike the
     * other two, it builds its page list straight from AppState.positions and not by walking the
     * thumbnails.
     */
    public void extractText() {

            if (AppState.positions.size() > 0) {

                PdfReader pdfReader = null;
                PrintWriter out = null;
                try {
                    pdfReader = new PdfReader(path);
                    ArrayList<Integer> pages = new ArrayList<>();
                    pages.clear();

                    // Converts selected indices to 1-based page numbers. For example, positions
                    // [3, 0] gives [4, 1], which the sort turns into [1, 4].
                    for (int i = 0; i < AppState.positions.size(); i++) {
                        pages.add(AppState.positions.get(i) + 1);
                    }

                    Collections.sort(pages);

                    // After selection the reader renumbers the kept pages from 1. With [1, 4],
                    // reader page 1 is original page 1 and reader page 2 is original page 4.
                    pdfReader.selectPages(pages); // keep only the selected pages

                    if (AppState.downloadDirectory.equalsIgnoreCase("")) {
                        AppState.initDownloadDirectory();
                    }

                    String baseFileName = new File(path).getName();

                    if (baseFileName.endsWith(".pdf")) {
                        baseFileName = baseFileName.replaceAll("\\b\\.pdf\\b", "");
                    }
                    String fileName = baseFileName + "_TextExtracted.txt";

                    File output = new File(AppState.downloadDirectory + "/" + fileName);

                    if (output.exists()) {

                        int count = 1;

                        while (output.exists()) {
                            String newFileName = baseFileName + "_(" + count + ")_TextExtracted.txt";
                            output = new File(AppState.downloadDirectory + "/" + newFileName);
                            count++;
                        }
                    }

                    output.createNewFile();
                    // The parser reads content from the reduced reader, so it only sees the
                    // selected pages.
                    PdfReaderContentParser parser = new PdfReaderContentParser(pdfReader);

                    out = new PrintWriter(new FileOutputStream(output.getAbsolutePath()));

                    // getNumberOfPages now returns the count of selected pages, and println adds a
                    // line break after each page's text.
                    for (int i = 1; i <= pdfReader.getNumberOfPages(); i++) {
                        TextExtractionStrategy strategy = parser.processContent(i, new SimpleTextExtractionStrategy());
                        out.println(strategy.getResultantText());
                    }

                    // The writer is flushed and closed before the output browser opens, so the
                    // file is complete when shown.
                    pdfReader.close();
                    out.flush();
                    out.close();
                    openOutputDirectory();

                } catch (Exception e) {
                    // Releases the source and the output file that the failure left open.
                    IOUtils.closeQuietly(out);
                    if (pdfReader != null) {
                        pdfReader.close();
                    }
                    showFailure();
                }

            } else {
                 showSnackbar(getResources().getString(R.string.no_pages_selected));
            }
    }


    /**
     * Drops any earlier selection so the new grid starts with nothing selected. The adapter gets
     * the dark-mode flag to style its cells.
     */
    public void setupAdapter() {
        AppState.positions.clear();
        AppState.positions = new ArrayList<>();
        adapter = new PageSelectAdapter(getApplicationContext(), prefs.getBoolean(AppState.darkModeKey, true));
        recyclerView.setAdapter(adapter);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it. Dark mode is the default.
        prefs = getSharedPreferences(AppState.firstTimeKey, MODE_PRIVATE);
        boolean darkMode = prefs.getBoolean(AppState.darkModeKey, true);

        if (darkMode) {
            setTheme(R.style.MyThemeDark);
        } else {
            setTheme(R.style.MyThemeLight);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_pdf_pages_layout);
        toolbar = findViewById(R.id.toolbar);
        // Read before the menu can be used, because onOptionsItemSelected branches on it.
        function = getIntent().getStringExtra("function");
        toolbar.setTitle(getResources().getString(R.string.select_pages_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        path = getIntent().getStringExtra("path");
        initViews();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rearrange_pages_menu, menu);
        return true;
    }


    /**
     * The back arrow closes the screen. The save item runs the operation chosen by function, and
     * only deletion goes through a confirmation dialog first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Select_pdf_pages.this.finish();
        } else if (item.getItemId() == R.id.share) {
            if (function.equalsIgnoreCase("Delete")) {
                confirmDelete();
            } else if (function.equalsIgnoreCase("Extract")) {
                extractPages();
            } else {
                extractText();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public void initViews() {
        mainLayout = findViewById(R.id.mainlayout);
        recyclerView = findViewById(R.id.selectpagesrecycle);
        // Three thumbnails per row, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        boolean darkMode = prefs.getBoolean(AppState.darkModeKey, true);
        applyBackground(darkMode);
        PageRenderTask task = new PageRenderTask();
        task.execute();
    }


    /**
     * Renders thumbnails off the UI thread. It shares renderStatus, progressDialog and
     * AppState.thumbnails with the activity, and the selection operations later use the list's
     * size as the page count.
     */
    class PageRenderTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Opens the file read-only for the platform renderer. Any exception here or during
                // rendering sets renderStatus to 1.
                ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
                PdfRenderer renderer = new PdfRenderer(pfd);
                PdfRenderer.Page pagee;
                int pageCount = renderer.getPageCount();

                for (int i = 0; i < pageCount; i++) {
                    // A PdfRenderer allows only one open page at a time, so each page is closed
                    // after it is drawn.
                    pagee = renderer.openPage(i);

                    // Each thumbnail is a fixed 250 by 250 square filled white, and the page is
                    // scaled to fill it.
                    Bitmap bitmap = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    pagee.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                    AppState.thumbnails.add(bitmap);
                    pagee.close();
                }
                renderStatus = 0;
                renderer.close();
            } catch (Exception e) {
                renderStatus = 1;
                e.printStackTrace();
            }


            return null;


        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Builds the grid only if all pages rendered. Otherwise it opens the failure popup and
            // leaves this screen.
            if (renderStatus == 0) {
                setupAdapter();
            } else {
                Intent i = new Intent(Select_pdf_pages.this, FaileTask_popup.class);
                startActivity(i);
                Select_pdf_pages.this.finish();

            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Select_pdf_pages.this);
            progressDialog.setMessage(getResources().getString(R.string.preparing));
            progressDialog.show();
            renderStatus = 0;
            // Clears thumbnails from any earlier screen so the list's indices match this file's
            // pages.
            AppState.thumbnails.clear();
            AppState.thumbnails = new ArrayList<>();
        }
    }


}
