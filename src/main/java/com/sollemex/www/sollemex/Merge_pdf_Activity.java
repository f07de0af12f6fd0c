/*
 * Lets the user gather PDF files into a list and merge them into one file in the download
 * directory. Each picked document is copied into the external cache and checked by opening it with
 * iText's PdfReader. The copies are then appended to the shared lists AppState.pdfNames and
 * AppState.pdfPaths, and the activity recreates itself. The merge dialog passes AppState.pdfPaths
 * to PdfMerger and then opens either the output folder or a failure screen. The keepSelection flag
 * and onDestroy together decide whether those shared lists survive when this instance is torn
 * down.
 */
package com.sollemex.www.sollemex;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.itextpdf.text.pdf.PdfReader;
import com.sollemex.www.sollemex.PDF_OPRATIONS.PdfMerger;
import com.sollemex.www.sollemex.adapter.MainItemAdapter;
import com.sollemex.www.sollemex.helper.ItemMoveCallback;
import com.sollemex.www.sollemex.helper.OnStartDragListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

/**
 * Serves as the drag listener for its own list: it passes itself to the adapter and forwards each
 * drag start to the ItemTouchHelper.
 */
public class Merge_pdf_Activity extends AppCompatActivity implements OnStartDragListener {

    Toolbar toolbar;
    /**
     * Created in setupSelectionList and used by onStartDrag, so a drag can start only after the
     * list has been set up.
     */
    private ItemTouchHelper itemTouchHelper;
    RelativeLayout mainLayout;
    RecyclerView recyclerView;
    MainItemAdapter adapter;
    SharedPreferences prefs;
    ActivityResultLauncher<Intent> filePickerLauncher;

    /**
     * Set to true just before recreate() after a successful pick, so the onDestroy of the instance
     * being replaced leaves the shared lists alone; every new instance starts with it false again.
     */
    boolean keepSelection = false;

    /**
     * Recolors both toolbar and mainLayout, so both must already be found; setupSelectionList
     * calls it only after assigning mainLayout.
     */
    private void applyBackgroundTheme(boolean isDarkMode) {
        if (isDarkMode) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));
        } else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.lightModeToolbar));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.lightModeBackground));
        }
    }


    private void setupSelectionList() {
        // Initialize the RecyclerView and adapter
        recyclerView = findViewById(R.id.selection_data);
        // When no value is stored, the dark-mode flag defaults to true, which matches the theme
        // choice in onCreate; the activity itself is handed over as the drag listener.
        adapter = new MainItemAdapter(this.getApplicationContext(), prefs.getBoolean(AppState.darkModeKey, true), this);

        // Set the adapter to the RecyclerView
        recyclerView.setAdapter(adapter);

        // Set the layout manager to the RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));

        // Connects drag-and-drop moves on the RecyclerView to the adapter through
        // ItemMoveCallback; onStartDrag uses the helper created here.
        ItemMoveCallback callback = new ItemMoveCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Must be found before applyBackgroundTheme below and before any snackbar, since both use
        // mainLayout.
        mainLayout = findViewById(R.id.mainlayout);
        keepSelection = false;

        applyBackgroundTheme(prefs.getBoolean(AppState.darkModeKey, true));
        // Registered while onCreate is still running, as the Activity Result API requires;
        // registering after the activity has started throws.
        filePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == RESULT_OK) {
                            try {
                                Intent data = result.getData();
                                if (data != null) {
                                    ArrayList<String> tempPaths = new ArrayList<>();
                                    // A multiple selection arrives as ClipData, while a single
                                    // pick may come only through getData().
                                    if (data.getClipData() != null) {
                                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                                            // Each document is copied into the cache so later
                                            // steps work with a plain file path. An exception from
                                            // any copy sends the whole batch to the catch block
                                            // below, before anything is added to the shared lists.
                                            tempPaths.add(copyToCache(data.getClipData().getItemAt(i).getUri()).getPath());
                                        }
                                    } else {
                                        tempPaths.add(copyToCache(data.getData()).getPath());
                                    }

                                    if (tempPaths.size() > 0) {
                                        // Either every copy opens or none is added: one protected
                                        // or unreadable file rejects the batch with the password
                                        // error message. Example: if the second of three picked
                                        // files fails, zero entries are added.
                                        if (areAllReadable(tempPaths)) {
                                            for (int i = 0; i < tempPaths.size(); i++) {
                                                AppState.pdfNames.add(new File(tempPaths.get(i)).getName());
                                                AppState.pdfPaths.add(tempPaths.get(i));
                                            }

                                            // recreate() destroys and restarts this activity;
                                            // keepSelection stops the old instance's onDestroy
                                            // from clearing the lists just extended.
                                            keepSelection = true;
                                            recreate();
                                        } else {
                                            showSnackbar(getResources().getString(R.string.password_protect_error1));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showSnackbar(getResources().getString(R.string.error_message));
                            }
                        }
                    }
                });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so the inflated views use it; the preference file
        // is named by AppState.firstTimeKey, and dark mode is the default.
        prefs = getSharedPreferences(AppState.firstTimeKey, Context.MODE_PRIVATE);
        if(prefs.getBoolean(AppState.darkModeKey, true)) {
            setTheme(R.style.MyThemeDark);
        } else {
            setTheme(R.style.MyThemeLight);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.merge_pdf_activity);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.merge_pdf));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Also registers the picker launcher, so this call has to stay inside onCreate.
        setupSelectionList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.add_and_send, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Leaving for good, by back, home or finish after a merge, empties the shared selection.
        // It is kept across the recreate() after a pick and across a rotation or other
        // configuration change.
        if (!keepSelection && !isChangingConfigurations()) {
            AppState.pdfPaths.clear();
            AppState.pdfNames.clear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish(); // Close this activity
        } else if (item.getItemId() == R.id.addNew) {
            // Opens the system picker for PDFs with multiple selection allowed; the result arrives
            // in the launcher callback registered in setupSelectionList.
            Intent in = new Intent(Intent.ACTION_GET_CONTENT);
            in.setType("application/pdf");
            in.addCategory(Intent.CATEGORY_OPENABLE);
            in.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            filePickerLauncher.launch(in);
        }else if (item.getItemId() == R.id.nextProcess) {
            // With an empty list, the merge dialog is not offered at all.
            if (AppState.pdfPaths.size() > 0) {
                showMergeDialog();            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void showMergeDialog() {
        // Reuses the web-to-PDF popup layout, so the field with id url holds the output file name.
        Dialog merge_dailiog = new Dialog(this);
        merge_dailiog.setContentView(R.layout.web_to_pdf_popup_layout);
        TextView title = merge_dailiog.findViewById(R.id.title);
        EditText fileName = merge_dailiog.findViewById(R.id.url);
        Button okbtn = merge_dailiog.findViewById(R.id.ok);
        LinearLayout mainDailiog = merge_dailiog.findViewById(R.id.mainlayout);
        merge_dailiog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(prefs.getBoolean(AppState.darkModeKey, true)) {
            mainDailiog.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));
            title.setTextColor(getResources().getColor(R.color.white));
            okbtn.setBackgroundColor(getResources().getColor(R.color.darkModeCard));
        } else {
            mainDailiog.setBackgroundColor(getResources().getColor(R.color.white));
            title.setTextColor(getResources().getColor(R.color.pdfblue));
            okbtn.setBackgroundColor(getResources().getColor(R.color.pdfblue));
        }

        title.setText(getResources().getString(R.string.filename));
        fileName.setHint("Ex: MyPdfFile");
        okbtn.setText(getResources().getString(R.string.merge));
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only name only puts an error on the field and leaves the
                // dialog open.
                if (!fileName.getText().toString().trim().equalsIgnoreCase("")) {

                    String targetFileName = fileName.getText().toString().trim();
                    // The endings .pdf, .PDF and .Pdf are kept as typed, and any other name gets
                    // .pdf appended. Example: MyPdfFile becomes MyPdfFile.pdf, Report.PDF stays as
                    // it is, and Report.pDf becomes Report.pDf.pdf.
                    if( !(fileName.getText().toString().trim().endsWith(".pdf")) && !(fileName.getText().toString().trim().endsWith(".PDF")) && !(fileName.getText().toString().trim().endsWith(".Pdf"))) {
                        targetFileName = fileName.getText().toString().trim() + ".pdf";
                    }

                    // The merged file is written into AppState.downloadDirectory, and the boolean
                    // that mergeFiles returns chooses the next screen.
                    boolean status = new PdfMerger().mergeFiles(AppState.pdfPaths, AppState.downloadDirectory + "/"+ targetFileName);
                    merge_dailiog.dismiss();
                    Intent i;
                    if (status) {
                        // The static currentPath on the output activity is set before that
                        // activity is started.
                        Output_Directory_Activity.currentPath = AppState.downloadDirectory;
                        i = new Intent(Merge_pdf_Activity.this, Output_Directory_Activity.class);
                    } else {
                        i = new Intent(Merge_pdf_Activity.this, FaileTask_popup.class);
                    }
                    startActivity(i);
                    // finish() with keepSelection still false lets onDestroy clear the shared
                    // lists, whether the merge succeeded or failed.
                    finish();
                } else {
                    fileName.setError(getResources().getString(R.string.should_not_blank));
                }
            }
        });
        merge_dailiog.show();
    }

    public void showSnackbar(String msg) {
        // Show the message using Snackbar
        Snackbar.make(mainLayout, msg, Snackbar.LENGTH_SHORT).show();    }

    /**
     * Returns false at the first file that iText cannot open, including one that needs a password;
     * an empty list returns true.
     */
    public boolean areAllReadable(ArrayList<String> pdfFiles) {

        try {
            for (int i = 0; i < pdfFiles.size(); i++) {
                PdfReader reader = new PdfReader(pdfFiles.get(i));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Returns null when the resolver reports no MIME type or the type has no known extension.
     */
    public String getFileExtension(Uri uri) {
        // Get the content resolver
        ContentResolver contentResolver = getContentResolver();

        // Get the MIME type of the file
        String mimeType = contentResolver.getType(uri);

        // Get the file extension from the MIME type
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    /**
     * Falls back to temp_file plus the MIME-derived extension when the provider gives no display
     * name, and adds the extension to a name that has no dot. Example: a name "report" of type
     * application/pdf becomes report.pdf, and no name at all gives temp_file.pdf.
     */
    public String getFileNameForUri(Uri uri) {
        String fileName = getDisplayName(uri);

        // Fallback to use a predefined name or file extension if the display name is not available
        if (fileName == null) {
            String extension = getFileExtension(uri);
            fileName = "temp_file" + (extension != null ? "." + extension : "");
        } else {
            // Ensure the file has the correct extension
            if (!fileName.contains(".") && getFileExtension(uri) != null) {
                fileName += "." + getFileExtension(uri);
            }
        }

        return fileName;
    }
    /**
     * Returns null when the query yields no cursor, no row or no DISPLAY_NAME column; any cursor
     * that was returned is closed after reading.
     */
    public String getDisplayName(Uri uri) {
        String displayName = null;

        // Execute a query to get the display name
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Files.FileColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
            if (columnIndex != -1) {
                displayName = cursor.getString(columnIndex);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return displayName;
    }

    /**
     * Returns a file Uri, and the picker callback takes its path.
     */
    public Uri copyToCache(Uri uri) throws IOException {
        // Get file name
        String fileName = getFileNameForUri(uri);

        // Create the file in the cache directory using the obtained file name, without any directory parts
        File newFile = new File(getExternalCacheDir(), new File(fileName).getName());
        // A name already taken, such as an earlier pick of the same name, gets a folder of its own,
        // so the earlier copy stays and this one keeps its name.
        if (newFile.exists()) {
            // createTempFile reserves a unique name made of pick and a generated number; deleting
            // that file and creating a directory of the same name gives a fresh folder.
            File folder = File.createTempFile("pick", "", getExternalCacheDir());
            folder.delete();
            folder.mkdir();
            newFile = new File(folder, newFile.getName());
        }
        newFile.createNewFile();
        try (OutputStream output = new FileOutputStream(newFile)) {
            try (InputStream input = getContentResolver().openInputStream(uri)) {
                // FileUtils.copyInputStreamToFile writes the full provider stream into newFile.
                FileUtils.copyInputStreamToFile(input, newFile);
                output.flush();
            }
        }

        return Uri.fromFile(newFile);
    }

}
