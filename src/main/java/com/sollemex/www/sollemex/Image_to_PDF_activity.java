/*
 * Lets the user pick gallery images, reorder them in a draggable list and write them into one PDF
 * in the download directory, one page per image. Picked Uris and their file names are appended in
 * step to the shared AppState.pdfUris and AppState.fileNames lists, and the activity then
 * recreates itself to show them. The next-step menu item opens a name dialog, which chooses an
 * unused file name and passes its path to a background task that resolves each Uri through
 * getRealPathFromUri and adds it as a page. The stored dark-mode flag picks the theme before
 * inflation and sets the colours of the views and the dialog.
 */
package com.sollemex.www.sollemex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;

import com.sollemex.www.sollemex.adapter.ImageListAdapter;
import com.sollemex.www.sollemex.helper.ItemMoveCallback;
import com.sollemex.www.sollemex.helper.OnStartDragListener;

import com.asksira.bsimagepicker.BSImagePicker;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Serves as the drag listener for list rows, and as both the result listener and the thumbnail
 * loader for the image picker.
 */
public class Image_to_PDF_activity extends AppCompatActivity implements OnStartDragListener, BSImagePicker.OnMultiImageSelectedListener, BSImagePicker.ImageLoaderDelegate{

    RecyclerView recyclerView;
    /**
     * Created in initViews; onStartDrag uses it, so no drag can start before initViews has run.
     */
    private ItemTouchHelper touchHelper;
    Toolbar toolbar;
    RelativeLayout mainLayout;
    /**
     * Opened first in onCreate and read again by the theme, the dialog and the adapter setup.
     */
    SharedPreferences  preferences;
    ImageListAdapter adapter;

    /**
     * Needs toolbar and mainLayout to be assigned already, which is why initViews calls it only
     * after finding mainLayout.
     */
    private void applyTheme(boolean nightModeOn) {
        if (nightModeOn){
            toolbar.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));
        }
        else{
            toolbar.setBackgroundColor(getResources().getColor(R.color.lightModeToolbar));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.lightModeBackground));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The dark-mode flag defaults to true, so with nothing stored the dark theme is used.
        preferences = getSharedPreferences(AppState.firstTimeKey, Context.MODE_PRIVATE);
        boolean currentNightMode = preferences.getBoolean(AppState.darkModeKey,true);
        // setTheme runs before super.onCreate and setContentView so the inflated views take the
        // chosen theme.
        if (currentNightMode) {
            setTheme(R.style.MyThemeDark);
        } else {
            setTheme(R.style.MyThemeLight);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merge_pdf_activity);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.image_to_pdf));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Runs after setContentView because it looks up views in that layout.
        initViews();



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Items from this menu are handled by id in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.add_and_send,menu);
        return true;

    }


    /**
     * Asks for an output name, styled by the dark-mode flag, and starts the conversion once a
     * usable file has been created.
     */
    public void showFileNameDialog(){

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.web_to_pdf_popup_layout);
        TextView title = dialog.findViewById(R.id.title);
        EditText nameInput = dialog.findViewById(R.id.url);
        Button button = dialog.findViewById(R.id.ok);
        LinearLayout mainLayout = dialog.findViewById(R.id.mainlayout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (preferences.getBoolean(AppState.darkModeKey,true)){
            mainLayout.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));
            title.setTextColor(getResources().getColor(R.color.white));
            button.setBackgroundColor(getResources().getColor(R.color.darkModeCard));

        }

        else{
            mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
            title.setTextColor(getResources().getColor(R.color.pdfblue));
            button.setBackgroundColor(getResources().getColor(R.color.pdfblue));
        }


        title.setText(getResources().getString(R.string.filename));
        nameInput.setHint("Ex: MyPdfFile");
        button.setText(getResources().getString(R.string.convert));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name that is empty after trimming only shows an error and keeps the dialog
                // open.
                if (!nameInput.getText().toString().trim().equalsIgnoreCase("")) {
                    String filname ;
                    // Only these three casings count as having the extension, so "a.pDf" becomes
                    // "a.pDf.pdf".
                    if ((nameInput.getText().toString().trim().endsWith(".pdf") || nameInput.getText().toString().trim().endsWith(".PDF") || nameInput.getText().toString().trim().endsWith(".Pdf") )){
                       filname =  nameInput.getText().toString().trim();
                    }
                    else {
                        filname = nameInput.getText().toString().trim()+".pdf";
                    }

                    try {
                        File file = new File(AppState.downloadDirectory +"/"+ filname);
                        // pick a free name by appending a counter
                        if (file.exists()) {
                            // The name ends in ".pdf", ".PDF" or ".Pdf" here; that extension comes
                            // off before the counter goes on.
                            if (filname.endsWith(".pdf"))
                                filname = filname.replaceAll("\\b"+"\\.pdf"+"\\b","");
                            else
                                filname = filname.substring(0, filname.length() - 4);
                            // The first check repeats the taken base name, so "report.pdf" tries
                            // "report_(1).pdf", then "report_(2).pdf", and stops at the first name
                            // not on disk.
                            int i = 1;
                            while (file.exists()) {
                                file = new File(AppState.downloadDirectory +"/"+ filname + "_(" + i + ").pdf");
                                i++;
                            }
                        }
                        // Creating the empty file claims the name before the background task
                        // writes to it.
                        file.createNewFile();
                        dialog.dismiss();
                        convertImagesToPdf(file.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while choosing or creating the file shows the failure screen
                        // and closes this activity.
                        Intent gotoPopUpActivity = new Intent(Image_to_PDF_activity.this, FaileTask_popup.class);
                        startActivity(gotoPopUpActivity);
                        finish();
                    }

                }
                else {
                    nameInput.setError(getResources().getString(R.string.should_not_blank));
                }
            }
        });

        dialog.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        else if (item.getItemId() == R.id.addNew){
            // The picker is built with this file-provider authority; multi-select allows 1 to 100
            // images with both the camera and gallery tiles hidden, and the result returns through
            // onMultiImageSelected.
            BSImagePicker.Builder builder = new BSImagePicker.Builder("com.sollemex.www.sollemex.helper.fileprovider");

            builder.isMultiSelect();

            builder.setMinimumMultiSelectCount(1);

            builder.hideCameraTile();

            builder.setMaximumMultiSelectCount(100);

            builder.setMultiSelectBarBgColor(android.R.color.white);

            builder.setMultiSelectTextColor(R.color.primary_text);

            builder.setMultiSelectDoneTextColor(R.color.colorAccent);

            builder.setOverSelectTextColor(R.color.error_text);

            builder.hideGalleryTile();
            BSImagePicker picker = builder.build();
            picker.show(getSupportFragmentManager(), "picker");

        }
        else if (item.getItemId() == R.id.nextProcess){
            // With no images picked, this item does nothing.
            if (AppState.pdfUris.size()>0){
                showFileNameDialog();
            }
        }
        // Every item, handled or not, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Resolves a content Uri to a file path that iText can open, using the media DATA column or,
     * failing that, a cached copy.
     */
    public String getRealPathFromUri(Uri contentUri) throws IOException
    {
        Cursor cursor=null;
        try
        {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            // A file-provider Uri, such as a camera capture, has no DATA column, and a query may
            // give no cursor or no row: such an image is read from a copy in the cache.
            if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) == -1 || cursor.getCount() == 0)
                return MainActivity.copyUriToCache(this, contentUri).getPath();
            // Only the first row's path is used.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        finally
        {
            // The finally block also runs on the early return, so the cursor is closed on every
            // path.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Builds the PDF off the main thread; the UI steps run before and after it, and both outcomes
     * leave this activity.
     */
    @SuppressLint("StaticFieldLeak")
    protected void convertImagesToPdf(String path) {

        new AsyncTask<Void,Void,Void>(){
            ProgressDialog progressDialog;
            // Set in doInBackground and read in onPostExecute to choose the next screen.
            boolean status = false;
            @Override
            protected Void doInBackground(Void... voids) {
                FileOutputStream output = null;
                try {

                    // This first image only gives the starting page size; the loop reads it again
                    // to add it as page one.
                    Image image = Image.getInstance(getRealPathFromUri(AppState.pdfUris.get(0)));
                    Document document = new Document(image);

                    PdfWriter writer = PdfWriter.getInstance(document, output = new FileOutputStream(path));
                    document.open();
                    // one page per image, sized to the image
                    for (int i = 0; i<AppState.fileNames.size();i++){
                        image = Image.getInstance(getRealPathFromUri(AppState.pdfUris.get(i)));
                        // In iText the new size applies from the next page on, so it is set before
                        // newPage.
                        document.setPageSize(image);
                        document.newPage();
                        // Page and image are the same size, so placing it at the bottom-left
                        // corner fills the page.
                        image.setAbsolutePosition(0,0);
                        document.add(image);
                    }
                    document.close();
                    status = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // closeQuietly accepts null, which covers a failure before the stream was
                    // opened.
                    IOUtils.closeQuietly(output);
                    status = false;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Dismissed only if it exists and is still showing.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                Intent goto_Home;
                if (status){
                    // The static path is set before the output screen starts so that screen opens
                    // in the download directory.
                    Output_Directory_Activity.currentPath = AppState.downloadDirectory;
                    goto_Home = new Intent(Image_to_PDF_activity.this,Output_Directory_Activity.class);
                }
                else{
                    goto_Home = new Intent(Image_to_PDF_activity.this, FaileTask_popup.class);
                }
                startActivity(goto_Home);
                // The activity finishes after success or failure alike.
                finish();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before doInBackground and shows an indeterminate progress
                // dialog during conversion.
                progressDialog = new ProgressDialog(Image_to_PDF_activity.this);
                progressDialog.setMessage(getResources().getString(R.string.converting));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setIndeterminate(true);
                progressDialog.setProgress(0);
                progressDialog.show();
            }
        }.execute();
    }

    public void initViews(){


        recyclerView = findViewById(R.id.selection_data);
        // The adapter receives this activity as its drag listener, plus the dark-mode flag.
        adapter = new ImageListAdapter(getApplicationContext(),this,preferences.getBoolean(AppState.darkModeKey,true));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // The move callback wraps the adapter so that drags in the touch helper reach it.
        ItemMoveCallback callback = new ItemMoveCallback(adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        mainLayout = findViewById(R.id.mainlayout);
        applyTheme(preferences.getBoolean(AppState.darkModeKey,true));



    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public void onMultiImageSelected(List<Uri> list, String tag) {

        if (list != null && list.size() > 0){

            for (int i = 0;i<list.size();i++){
                AppState.pdfUris.add(list.get(i));
                // The displayed name is the last segment of the Uri path.
                File temp_file = new File(list.get(i).getPath());
                AppState.fileNames.add(temp_file.getName());
            }

            // Recreating reruns onCreate and initViews, giving a fresh adapter for the grown
            // lists.
            recreate();
        }
    }

    @Override
    public void loadImage(Uri uri, ImageView imageView) {
        // The picker calls this to draw each thumbnail, loading it with Glide.
        Glide.with(this).load(uri).into(imageView);
    }


}
