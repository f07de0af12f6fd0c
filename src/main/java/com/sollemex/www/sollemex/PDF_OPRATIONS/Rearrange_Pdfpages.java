/*
 * Lets the user drag a PDF's page thumbnails into a new order and saves the pages in that order as
 * a new PDF in the app's download directory. PageRenderTask shows a progress dialog, renders one
 * thumbnail per page into the shared AppState.thumbnails list off the UI thread, and on success
 * calls setupAdapter. setupAdapter snapshots that list into renderedOrder and wires up the grid
 * and drag handling. The toolbar's share item calls saveRearranged, which maps each thumbnail's
 * current position back to its original page number and writes the PDF with iText. Failures in
 * rendering or saving open FaileTask_popup and close this screen.
 */
package com.sollemex.www.sollemex.PDF_OPRATIONS;

import android.app.ProgressDialog;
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
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.sollemex.www.sollemex.AppState;
import com.sollemex.www.sollemex.FaileTask_popup;
import com.sollemex.www.sollemex.Output_Directory_Activity;
import com.sollemex.www.sollemex.R;
import com.sollemex.www.sollemex.adapter.RearrangeAdapter;
import com.sollemex.www.sollemex.helper.ItemMoveCallback;
import com.sollemex.www.sollemex.helper.OnStartDragListener;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Implements OnStartDragListener so the adapter, given this activity in setupAdapter, can hand a
 * touched cell to onStartDrag.
 */
public class Rearrange_Pdfpages extends AppCompatActivity implements OnStartDragListener {

    Toolbar toolbar;
    String filePath = "";
    /**
     * Holds 0 for success and 1 for a rendering failure. It is written by the background task and
     * read in onPostExecute on the UI thread.
     */
    int renderStatus = 0;
    RecyclerView recyclerView;
    RearrangeAdapter adapter;
    RelativeLayout mainLayout;

    SharedPreferences prefs;

    private ItemTouchHelper itemTouchHelper;
    /** The thumbnails in page order, as rendered. */
    ArrayList<Bitmap> renderedOrder;
    ProgressDialog progressDialog;

    /**
     * Colors the root layout and the toolbar for the current theme. In light mode the toolbar gets
     * its own light color, not the page background.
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
     * Builds the new page order from the thumbnails' order on screen, from first to last adapter
     * position, then writes the pages in that order to a new file. Any exception opens the failure
     * popup and closes this screen.
     */
    public void saveRearranged() {
        PdfReader pdfReader = null;
        FileOutputStream outputStream = null;
        try {
            ArrayList<Integer> positions = new ArrayList<>();
            // The result holds one 1-based original page number per thumbnail, in screen order.
            // For example, if rendered order is [A, B, C] and thumbnails now reads [C, A, B],
            // positions becomes [3, 1, 2].
            for (int i = 0; i < AppState.thumbnails.size(); i++) {
                // A thumbnail's place in the rendered order is its page's zero-based index, but
                // PdfReader pages start at 1. Cells scrolled off the grid have no view to read.
                positions.add(renderedOrder.indexOf(AppState.thumbnails.get(i)) + 1);
            }

            String baseFileName = new File(filePath).getName();
            // Sets up the shared output directory lazily when it has not yet been set.
            if (AppState.downloadDirectory.equalsIgnoreCase("")) {
                AppState.initDownloadDirectory();
            }

            // The check is case-sensitive. For example, "report.pdf" becomes "report", while
            // "scan.PDF" keeps its extension and yields "scan.PDF_Rearranged.pdf".
            if (baseFileName.endsWith(".pdf")) {
                baseFileName = baseFileName.replaceAll("\\b\\.pdf\\b", "");
            }
            String fileName = baseFileName + "_Rearranged.pdf";

            File output = new File(AppState.downloadDirectory + "/" + fileName);

            // Picks the first free name so no existing file is overwritten. If "a_Rearranged.pdf"
            // and "a_(1)_Rearranged.pdf" exist, the loop settles on "a_(2)_Rearranged.pdf".
            if (output.exists()) {

                int count = 1;

                while (output.exists()) {
                    String newFileName = baseFileName + "_(" + count + ")_Rearranged.pdf";
                    output = new File(AppState.downloadDirectory + "/" + newFileName);
                    count++;
                }
            }

            output.createNewFile();


            pdfReader = new PdfReader(filePath);
            // Because the list names every page once, iText keeps all pages and only changes their
            // order.
            pdfReader.selectPages(positions); // all pages, in their new order

            outputStream = new FileOutputStream(output.getAbsolutePath());
            // Opening and closing the stamper writes the reader's selected pages to the output
            // stream.
            PdfStamper stamper = new PdfStamper(pdfReader, outputStream);
            stamper.close();
            pdfReader.close();

            // Points the output browser at the folder just written to and empties the shared
            // thumbnails before leaving this screen.
            Output_Directory_Activity.currentPath = AppState.downloadDirectory;
            startActivity(new Intent(Rearrange_Pdfpages.this, Output_Directory_Activity.class));
            AppState.thumbnails.clear();
            Rearrange_Pdfpages.this.finish();
        } catch (Exception e) {
            // Releases the source and the output file that the failure left open.
            IOUtils.closeQuietly(outputStream);
            if (pdfReader != null) {
                pdfReader.close();
            }
            startActivity(new Intent(Rearrange_Pdfpages.this, FaileTask_popup.class));
            Rearrange_Pdfpages.this.finish();
        }
    }


    public void setupAdapter() {
        // Copies the list before any drag happens, so each bitmap's index here stays equal to its
        // zero-based page number while AppState.thumbnails is reordered.
        renderedOrder = new ArrayList<>(AppState.thumbnails);

        adapter = new RearrangeAdapter(getApplicationContext() , this);
        recyclerView.setAdapter(adapter);

        // ItemMoveCallback gets the adapter so that drag gestures detected by ItemTouchHelper
        // reach it.
        ItemMoveCallback callback = new ItemMoveCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

    }


    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be chosen before super.onCreate and setContentView so the inflated views
        // use it. Dark mode is the default when no preference is stored.
        prefs = getSharedPreferences(AppState.firstTimeKey, MODE_PRIVATE);
        boolean darkMode = prefs.getBoolean(AppState.darkModeKey, true);
        if (darkMode) {
            setTheme(R.style.MyThemeDark);
        } else {
            setTheme(R.style.MyThemeLight);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.rearrange_pdfpager_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.rearrangepages));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Absolute path of the source PDF, used both for rendering and for saving.
        filePath = getIntent().getStringExtra("path");

        initViews();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rearrange_pages_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the toolbar back arrow and the save item. Other items fall through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            Rearrange_Pdfpages.this.finish();
        } else if (item.getItemId() == R.id.share) {
            saveRearranged();
        }

        return super.onOptionsItemSelected(item);
    }

    public void initViews() {
        mainLayout = findViewById(R.id.mainlayout);
        recyclerView = findViewById(R.id.rearrangerecycle);
        // Three thumbnails per row, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        boolean darkMode = prefs.getBoolean(AppState.darkModeKey, true);
        applyBackground(darkMode);
        PageRenderTask task = new PageRenderTask();
        task.execute();
    }


        /**
         * Runs on a background thread and shares renderStatus, progressDialog and
         * AppState.thumbnails with the activity. onPreExecute and onPostExecute run on the UI
         * thread around doInBackground.
         */
        class PageRenderTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Opens the file read-only for the platform renderer. Any error, such as a missing
                // or protected file, leaves renderStatus at 1.
                ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
                PdfRenderer renderer = new PdfRenderer(pfd);
                PdfRenderer.Page pagee;
                int pageCount = renderer.getPageCount();

                for (int i = 0; i < pageCount; i++) {
                    // Only one page may be open on a PdfRenderer at a time, so each page is closed
                    // before the next one is opened.
                    pagee = renderer.openPage(i);

                    // Each thumbnail is a fixed 250 by 250 pixel square filled white, and the page
                    // is scaled into it whatever its aspect ratio.
                    Bitmap bitmap = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    pagee.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                    // Appends in page order, so index i in the list is page i + 1.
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

            // Builds the grid only after every page has been rendered. Otherwise it sends the user
            // to the failure popup.
            if (renderStatus == 0) {
                setupAdapter();
            } else {
                Intent i = new Intent(Rearrange_Pdfpages.this, FaileTask_popup.class);
                startActivity(i);
                Rearrange_Pdfpages.this.finish();

            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Rearrange_Pdfpages.this);
            progressDialog.setMessage(getResources().getString(R.string.preparing));
            progressDialog.show();
            renderStatus = 0;
            // Starts from an empty list so thumbnails left over from another screen do not mix
            // with this file's pages.
            AppState.thumbnails.clear();
            AppState.thumbnails = new ArrayList<>();
        }
    }


    }
