/*
 * Lists the supported files and folders under the app's download directory, sorted newest first,
 * and lets the user open, rename, delete, share or print an entry through option dialogs. The
 * folder being shown is kept in the static currentPath, so it survives recreate() and moves down
 * or up as the user taps folders or the parent row. onCreate reads the folder into currentFiles.
 * initViews then binds the views, and refreshList turns currentFiles into the sorted
 * displayedFiles array the adapter shows. Every dialog and action takes a row position and reads
 * its entry from displayedFiles, so that array must match the screen. Deletes, renames and going
 * up rebuild the activity with the extra "open" set to "no", which stops the success screen from
 * showing again.
 */
package com.sollemex.www.sollemex;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;
import com.sollemex.www.sollemex.adapter.DirectoryAdapter;
import com.sollemex.www.sollemex.adapter.RecyclerItemClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * Implements View.OnClickListener only for the parent-folder icon and its text, both of which move
 * one folder up.
 */
public class Output_Directory_Activity extends AppCompatActivity implements View.OnClickListener {
    TextView directoryTitleView;
    /**
     * Absolute path of the folder being listed. It is static, so it outlives recreate() and later
     * launches in the same process. onCreate resets it to the download directory only when it is
     * null, so a folder left open earlier is shown again.
     */
    public static String currentPath;
    SharedPreferences preferences;

    LinearLayout parentLayout;
    LinearLayout mainLayout;

    FrameLayout noRecordLayout;

    ImageView parentIcon;
    TextView parentText;

    RecyclerView fileList;
    DirectoryAdapter fileAdapter;
    /**
     * Entries just read from disk and filtered by isSupportedFile. refreshList empties it after
     * copying them out, and it is null when the folder was empty or could not be listed.
     */
    List<File> currentFiles;

    /**
     * Sorted copy that the adapter shows. Click positions and every dialog index into it.
     * refreshList replaces it only when a new listing has entries.
     */
    File[] displayedFiles;

    String breadcrumb;
    Toolbar toolbar;


    /**
     * Called at the end of initViews, after the four views it colours are bound. In dark mode they
     * all share one colour, while light mode gives the list area its own background.
     */
    private void applyTheme(boolean isDarkMode) {
        if (isDarkMode) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));
            directoryTitleView.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));
            parentLayout.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));
        } else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.lightModeToolbar));
            directoryTitleView.setBackgroundColor(getResources().getColor(R.color.lightModeToolbar));
            parentLayout.setBackgroundColor(getResources().getColor(R.color.lightModeToolbar));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.lightModeBackground));

        }
    }




    /**
     * Sends a PDF to the system print service. Opening it with PdfReader is only a check: a
     * password-protected file throws BadPasswordException and gets its own message, any other
     * parse failure gets the generic error, and in both cases no print job starts.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void printFile(final File file) {


        try {
            new PdfReader(file.getAbsolutePath());
            // The printing API exists from KitKat on, so older systems get a snackbar instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                PrintManager printManager= (PrintManager) getSystemService(Context.PRINT_SERVICE);
                String jobName = getResources().getString(R.string.app_name)+ " Document";
                PrintDocumentAdapter printDocumentAdapter = new PrintDocumentAdapter() {
                    @Override
                    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback, Bundle bundle) {
                        if(cancellationSignal.isCanceled()){
                            layoutResultCallback.onLayoutCancelled();
                            return;
                        }
                        PrintDocumentInfo pdi=new PrintDocumentInfo.Builder("My Pdf")
                                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                                .build();
                        layoutResultCallback.onLayoutFinished(pdi,true);
                    }

                    @Override
                    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor parcelFileDescriptor, CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {
                        InputStream input = null;
                        OutputStream output = null;

                        try {

                            input = new FileInputStream(file);
                            output = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());

                            byte[] buf = new byte[1024];
                            int bytesRead;

                            while ((bytesRead = input.read(buf)) > 0) {
                                output.write(buf, 0, bytesRead);
                            }

                            writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

                        } catch (FileNotFoundException ee){
                            ee.printStackTrace();
                            writeResultCallback.onWriteFailed(ee.getMessage());
                        } catch (Exception e) {
                            writeResultCallback.onWriteFailed(e.getMessage());
                        } finally {
                            // Closing here releases the file and the descriptor whether the copy
                            // finished or failed.
                            try {
                                if (input != null) input.close();
                                if (output != null) output.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                //Create print job
                try {
                    // A null attributes argument leaves paper size and the other settings to the
                    // system print dialog.
                    printManager.print(jobName, printDocumentAdapter, null);
                }catch (Exception e){

                }
            } else {
                //print not supported
                showSnackbar(getResources().getString(R.string.print_not_support));
            }
        } catch (BadPasswordException e) {
            showSnackbar(getResources().getString(R.string.password_protect_print));
        } catch (Exception e) {
            showSnackbar(getResources().getString(R.string.error_message));
        }
    }

    /**
     * Anchored on mainLayout, so it can only be called after initViews has bound that view.
     */
    public void showSnackbar(String message){
        Snackbar.make(mainLayout, message, Snackbar.LENGTH_SHORT).show();
    }


    /**
     * Shows the actions for one file. fileType is the tag chosen by the click handlers in
     * initViews ("pdf", "doc", "image" or "txt"). Print is added only for "pdf", so option 4 can
     * only be picked for PDFs.
     */
    public void showFileOptionsDialog(final String fileType, final int position){
        //select from different options
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(Output_Directory_Activity.this, android.R.layout.simple_list_item_1);
        arrayAdapter.add(getResources().getString(R.string.openfile));
        arrayAdapter.add(getResources().getString(R.string.renamefile));
        arrayAdapter.add(getResources().getString(R.string.delete));
        arrayAdapter.add(getResources().getString(R.string.share));
        if(fileType.toLowerCase().equalsIgnoreCase("pdf")){
            arrayAdapter.add(getResources().getString(R.string.print));
        }

        //create title bar
        View view = getLayoutInflater().inflate(R.layout.custom_title_bar, null);
        TextView customTitle = view.findViewById(R.id.custometitle);
        customTitle.setText(getResources().getString(R.string.selectoperation));
        // Dark mode is the default when the preference was never saved.
        if(preferences.getBoolean(AppState.darkModeKey, true)){
            customTitle.setBackgroundColor(getResources().getColor(R.color.darkModeCard));
        } else {
            customTitle.setBackgroundColor(getResources().getColor(R.color.pdfblue));
        }

        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setCustomTitle(view);

        // optionIndex is the index within this menu and must follow the order the entries were added
        // above; position is still the row in displayedFiles.
        alertDialogBuilderUserInput.setSingleChoiceItems(arrayAdapter,0,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int optionIndex) {
                switch (optionIndex) {
                    case 0:
                        //open file
                        openFile(fileType, position);
                        break;

                    case 1:
                        //rename
                        showRenameDialog(fileType, position);
                        break;

                    case 2:
                        //delete
                        confirmDelete("File", position);
                        break;


                    case 3:
                        shareFile(fileType, position);
                        break;

                    case 4:
                        printFile(displayedFiles[position]);
                        break;


                }
                // The menu closes after whichever action ran, including actions that open a rename
                // or delete dialog of their own.
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialogBuilderUserInput.create();
        alert.show();
        alert.setCanceledOnTouchOutside(true);
    }

    /**
     * Decides which entries are listed: every directory, plus files whose lower-cased name ends in
     * .pdf, .txt, .jpg, .png, .jpeg or .doc. For example, "Scan.PDF" is kept and "notes.docx" is
     * dropped.
     */
    public boolean isSupportedFile(File file){
        String name = file.getName().toLowerCase();
        if(file.isDirectory()){
            return true;
        } else if(name.endsWith(".pdf")){
            return true;
        } else if(name.endsWith(".txt")){
            return true;
        } else if(name.endsWith(".jpg")){
            return true;
        } else if(name.endsWith(".png")){
            return true;
        } else if(name.endsWith(".jpeg")){
            return true;
        } else if(name.endsWith(".doc")){
            return true;
        }
        return false;
    }
    /**
     * Asks before deleting the entry at position. A fileType of "File", in any case, deletes a
     * single file, and any other value is treated as a folder that is emptied first. After a
     * delete the activity is rebuilt, so the list is read again from currentPath.
     */
    public void confirmDelete(final String fileType, final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = "";
        if(fileType.equalsIgnoreCase("File")){
            message = getResources().getString(R.string.areyousure) + "\n" + displayedFiles[position].getName() + " File ?";
        } else {
            message = getResources().getString(R.string.areyousure) + "\n" + displayedFiles[position].getName() + " Folder ?";
        }
        builder.setMessage(message);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(fileType.equalsIgnoreCase("File")){
                    // If the file is already gone, nothing is deleted and the activity is not
                    // rebuilt.
                    if(!displayedFiles[position].exists()){
                        return;
                    }
                    displayedFiles[position].delete();
                } else {
                    // The folder's entries are deleted first, subfolders with all they hold, as
                    // File.delete removes a directory only when it is empty.
                    String[] files = displayedFiles[position].list();
                    // list() returns null when the path is not a readable directory, and then the
                    // code goes straight to removing the folder itself.
                    if (files != null) {
                        for (String file : files) {
                            File currentFile = new File(displayedFiles[position], file);
                            // deleteQuietly removes subfolders recursively and does not throw, so
                            // one entry that can't be removed does not stop the rest.
                            FileUtils.deleteQuietly(currentFile);
                        }
                    }
                    if(displayedFiles[position].exists()){
                        displayedFiles[position].delete();
                    }
                }
                // Setting open=no keeps onCreate from starting the success screen again. The zero
                // transitions around recreate() hide its animation.
                getIntent().putExtra("open","no");
                overridePendingTransition(0, 0);
                recreate();
                overridePendingTransition(0, 0);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Returns the supported entries of directory in the order listFiles gives them. It returns
     * null, not an empty list, when the directory is empty, missing or unreadable. refreshList
     * treats null and empty the same way.
     */
    List<File> listSupportedFiles(File directory){
        List<File> files = new ArrayList<File>();
        File[] allFiles = directory.listFiles();
        if(allFiles != null && allFiles.length > 0){
            for(File file : allFiles){
                if(isSupportedFile(file)){
                    files.add(file);
                }
            }
            return files;
        }
        return null;
    }

    /**
     * Text and PDF files open in the app's own viewers, which get the absolute path as the extra
     * "path". Other types go to a chooser of outside apps, with a MIME type taken from fileType.
     */
    public void openFile(String fileType, int position){
        if(fileType.equalsIgnoreCase("txt")){
            Intent intent = new Intent(this, Text_editor_outputDir.class);
            intent.putExtra("path", displayedFiles[position].getAbsolutePath());
            startActivity(intent);
        }  else if(fileType.equalsIgnoreCase("pdf")){
            Intent intent = new Intent(this, PdfViewerActivity.class);
            intent.putExtra("path", displayedFiles[position].getAbsolutePath());
            startActivity(intent);
        } else {
            Intent target = new Intent(Intent.ACTION_VIEW);
            // From Oreo on, the file is passed as a content URI from the app's FileProvider, and
            // the receiving app is granted read access. Older systems receive a plain file URI.
            // AUTHORITY must match the provider the app declares, or getUriForFile throws
            // IllegalArgumentException.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String AUTHORITY = getApplicationContext().getPackageName() + ".com.sollemex.www.sollemex.provider";
                Uri uri = FileProvider.getUriForFile(this, AUTHORITY, displayedFiles[position]);
                if (fileType.equalsIgnoreCase("pdf")) {
                    target.setDataAndType(uri, "application/pdf");
                } else  if (fileType.equalsIgnoreCase("doc")) {
                    target.setDataAndType(uri, "application/msword");
                } else if (fileType.equalsIgnoreCase("image")) {
                    target.setDataAndType(uri, "image/*");
                }
                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                if (fileType.equalsIgnoreCase("pdf")) {
                    target.setDataAndType(Uri.fromFile(displayedFiles[position]), "application/pdf");
                } else  if (fileType.equalsIgnoreCase("doc")) {
                    target.setDataAndType(Uri.fromFile(displayedFiles[position]), "application/msword");
                } else if (fileType.equalsIgnoreCase("image")) {
                    target.setDataAndType(Uri.fromFile(displayedFiles[position]), "image/*");
                }
            }
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent intent = Intent.createChooser(target, "Open File With");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showSnackbar("oops! can't open this file");
            }
        }
    }


    /**
     * Long-press menu for a folder, offering open, rename and delete. Open does the same steps as
     * tapping the folder in initViews: it descends one level without rebuilding the activity.
     */
    public void showFolderOptionsDialog(final int position){
        //select from different options
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(Output_Directory_Activity.this, android.R.layout.simple_list_item_1);
        arrayAdapter.add(getResources().getString(R.string.openfolder));
        arrayAdapter.add(getResources().getString(R.string.renamefile));
        arrayAdapter.add(getResources().getString(R.string.delete));


        //create title bar
        View view = getLayoutInflater().inflate(R.layout.custom_title_bar, null);
        TextView customTitle = view.findViewById(R.id.custometitle);
        customTitle.setText(getResources().getString(R.string.selectoperation));
        if(preferences.getBoolean(AppState.darkModeKey, true)){
            customTitle.setBackgroundColor(getResources().getColor(R.color.darkModeCard));
        } else {
            customTitle.setBackgroundColor(getResources().getColor(R.color.pdfblue));
        }


        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setCustomTitle(view);

        alertDialogBuilderUserInput.setSingleChoiceItems(arrayAdapter,0,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int optionIndex) {
                switch (optionIndex) {
                    case 0:
                        //open folder
                        parentLayout.setVisibility(View.VISIBLE);
                        currentFiles.clear();
                        breadcrumb="" + "/" + displayedFiles[position].getName();
                        currentPath = currentPath + "/" + displayedFiles[position].getName();
                        directoryTitleView.setText(currentPath);
                        currentFiles = listSupportedFiles(new File(currentPath));
                        refreshList(false);
                        break;

                    case 1:
                        //rename
                        showRenameDialog("folder", position);
                        break;

                    case 2:
                        //delete
                        confirmDelete("folder", position);
                        break;


                }
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialogBuilderUserInput.create();
        alert.show();
        alert.setCanceledOnTouchOutside(true);
    }


    /**
     * Reuses the web-to-PDF popup layout, with its URL field holding the new name and prefilled
     * with the current one. For pdf, doc and txt, the matching extension is added when it is
     * missing. For image, a name already ending in .jpeg, .jpg or .png is kept and any other name
     * gets .png, so "photo" becomes "photo.png".
     */
    public void showRenameDialog(final String fileType, final int position){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.web_to_pdf_popup_layout);
        TextView title = dialog.findViewById(R.id.title);
        final EditText nameInput = dialog.findViewById(R.id.url);
        Button ok = dialog.findViewById(R.id.ok);
        LinearLayout dialogLayout = dialog.findViewById(R.id.mainlayout);


        // Set after setContentView so the dialog spans the screen width and is only as tall as its
        // content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (preferences.getBoolean(AppState.darkModeKey, true)) {
            //dark mode selected
            dialogLayout.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));
            title.setTextColor(getResources().getColor(R.color.white));
            ok.setBackgroundColor(getResources().getColor(R.color.darkModeCard));
        } else {
            dialogLayout.setBackgroundColor(getResources().getColor(R.color.white));
            title.setTextColor(getResources().getColor(R.color.pdfblue));
            ok.setBackgroundColor(getResources().getColor(R.color.pdfblue));
        }


        title.setText(getResources().getString(R.string.renamefile));
        nameInput.setHint(getResources().getString(R.string.filename));
        ok.setText(getResources().getString(R.string.smile_rating_okay));
        nameInput.setText(displayedFiles[position].getName());

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name that is blank after trimming is refused with an error on the field, and
                // the dialog stays open.
                if (nameInput.getText().toString().trim().equalsIgnoreCase("")) {
                    nameInput.setError(getResources().getString(R.string.should_not_blank));
                } else {
                    String name = nameInput.getText().toString().trim();
                    if (fileType.equalsIgnoreCase("pdf")) {
                        if (!name.toLowerCase().endsWith(".pdf")) {
                            name = name + ".pdf";
                        }
                    } else if (fileType.equalsIgnoreCase("doc")) {
                        if (!name.toLowerCase().endsWith(".doc")) {
                            name = name + ".doc";
                        }
                    } else if (fileType.equalsIgnoreCase("image")) {
                        if (!name.toLowerCase().endsWith(".jpeg")) {
                            if (!name.toLowerCase().endsWith(".jpg")) {
                                if (!name.toLowerCase().endsWith(".png")) {
                                    name = name + ".png";
                                }
                            }
                        }
                    } else if (fileType.equalsIgnoreCase("txt")) {
                        if (!name.toLowerCase().endsWith(".txt")) {
                            name = name + ".txt";
                        }
                    }
                    // The new name is resolved against currentPath, so a rename keeps the entry in
                    // the directory being shown. Another entry's name is refused, since renameTo
                    // would replace that file, and so is a rename that fails; the dialog stays open.
                    // A change of case alone is let through, as shared storage ignores case.
                    File newFile = new File(currentPath, name);
                    // && binds tighter than ||, so the test reads (another entry has that name) or
                    // (the rename failed). renameTo runs only when the first part is false, and
                    // when it returns true the file has already moved.
                    if (newFile.exists() && !name.equalsIgnoreCase(displayedFiles[position].getName()) || !displayedFiles[position].renameTo(newFile)) {
                        nameInput.setError(getResources().getString(R.string.error_message));
                        return;
                    }
                    dialog.dismiss();
                    // A successful rename rebuilds the activity with open=no, just as
                    // confirmDelete does.
                    getIntent().putExtra("open", "no");
                    overridePendingTransition(0, 0);
                    recreate();
                    overridePendingTransition(0, 0);
                }
            }
        });
        dialog.show();
    }

    //refresh current list of items
    public void refreshList(boolean isFirstTime){
        if(currentFiles != null && currentFiles.size() > 0){
            fileList.setVisibility(View.VISIBLE);
            noRecordLayout.setVisibility(View.GONE);
            displayedFiles = null;
            displayedFiles = new File[currentFiles.size()];
            currentFiles.toArray(displayedFiles);
            // Cleared so the next listing starts empty; its entries now live only in
            // displayedFiles.
            currentFiles.clear();
            // LASTMODIFIED_REVERSE puts the most recently modified entry first, with folders and
            // files mixed in one order.
            Arrays.sort(displayedFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            if(isFirstTime){
                // The adapter receives the current time in milliseconds when it is built. Later
                // refreshes reuse the same adapter, so that value is not renewed.
                long startTime = Calendar.getInstance().getTimeInMillis();
                fileAdapter = new DirectoryAdapter(displayedFiles,startTime,Output_Directory_Activity.this, preferences.getBoolean(AppState.darkModeKey,true));
                RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getApplicationContext());
                fileList.setLayoutManager(recyclerViewLayoutManager);
                fileList.setAdapter(null);
                fileList.setAdapter(fileAdapter);
            } else {
                // This branch uses the adapter built by an earlier refreshList(true) call.
                fileAdapter.setFiles(displayedFiles);
                fileAdapter.notifyDataSetChanged();
            }
        } else {
            fileList.setVisibility(View.GONE);
            noRecordLayout.setVisibility(View.VISIBLE);
        }

    }

    public void shareFile(String fileType, int position){
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String AUTHORITY = getApplicationContext().getPackageName() + ".com.sollemex.www.sollemex.provider";
            Uri uri = FileProvider.getUriForFile(this, AUTHORITY, displayedFiles[position]);
            if (fileType.equalsIgnoreCase("pdf")) {
                intent.setType("application/pdf");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } else  if (fileType.equalsIgnoreCase("doc")) {
                intent.setType("application/msword");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } else if (fileType.equalsIgnoreCase("image")) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } else if (fileType.equalsIgnoreCase("txt")) {
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            if (fileType.equalsIgnoreCase("pdf")) {
                intent.setType("application/pdf");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(displayedFiles[position]));
            } else  if (fileType.equalsIgnoreCase("doc")) {
                intent.setType("application/msword");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(displayedFiles[position]));
            } else if (fileType.equalsIgnoreCase("image")) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(displayedFiles[position]));
            } else if (fileType.equalsIgnoreCase("txt")) {
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(displayedFiles[position]));
            }
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooser = Intent.createChooser(intent, "Share File With");
        try {
            startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            showSnackbar("oops! can't open this file");
        }
    }

    /**
     * Starts Success_popup one second later, through a Handler on the calling thread's looper,
     * which is the main thread here. onCreate calls it unless the intent carries open=no.
     */
    public void showSuccessPopup(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(Output_Directory_Activity.this,Success_popup.class);
                startActivity(i);
            }
        },1000);

    }
    @Override
    public void onClick(View v) {
        if(v == parentIcon || v == parentText){
            currentPath = new File(currentPath).getParent();
            if(currentPath.equalsIgnoreCase(AppState.downloadDirectory)){
                parentLayout.setVisibility(View.GONE);
                currentPath = AppState.downloadDirectory;
            }
            getIntent().putExtra("open","no");
            overridePendingTransition(0, 0);
            recreate();
            overridePendingTransition(0, 0);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = getSharedPreferences(AppState.firstTimeKey, MODE_PRIVATE);
        try {
            if (preferences.getBoolean(AppState.darkModeKey, true)) {
                setTheme(R.style.MyThemeDark);
            } else {
                setTheme(R.style.MyThemeLight);
            }
        } catch (Exception exception) {

        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.output_direcotory_layout);
        toolbar = findViewById(R.id.toolbar);
        if(toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.outputdirectory));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // After a process restore the static path is null again, and the listing opens on the
        // download directory, where every tool writes.
        if(currentPath == null){
            // An empty download directory means AppState has not resolved it yet, so it is
            // initialised before use.
            if (AppState.downloadDirectory.equalsIgnoreCase(""))
                AppState.initDownloadDirectory();
            currentPath = AppState.downloadDirectory;
        }
        currentFiles = listSupportedFiles(new File(currentPath));
        initViews();
        // The success screen shows on a normal launch, where the extra is absent. Only the
        // rebuilds this activity triggers set the extra to "no".
        if(getIntent() == null || getIntent().getStringExtra("open") == null || !getIntent().getStringExtra("open").equalsIgnoreCase("no")) {
            showSuccessPopup();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.output_directory, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * binds the views, shows the current path at the top,
     * lists its files and applies the theme
     */

    public void initViews(){
        if(currentPath == null){
            currentPath = "";
        }
        directoryTitleView = findViewById(R.id.direcotoryTitle);
        directoryTitleView.setText(currentPath);

        getSharedPreferences("directory_path", MODE_PRIVATE);

        fileList = findViewById(R.id.directorylist);
        parentIcon = findViewById(R.id.parent);
        parentIcon.setOnClickListener(Output_Directory_Activity.this);
        parentText = findViewById(R.id.parent2);
        parentText.setOnClickListener(Output_Directory_Activity.this);
        noRecordLayout = findViewById(R.id.norecord);

        parentLayout = findViewById(R.id.parentLayout);
        mainLayout = findViewById(R.id.mainlayout);

        if(currentPath.equalsIgnoreCase(AppState.downloadDirectory)){
            parentLayout.setVisibility(View.GONE);
        }

        refreshList(true);

        if(fileList != null) {
            // Both handlers return early while displayedFiles is null, which happens when the
            // first listing was empty. A tap on a folder descends into it in place, while a long
            // press opens the folder menu. For files, both handlers open the same option menu,
            // tagging .jpg, .png and .jpeg as "image".
            fileList.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), fileList, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {

                    if (displayedFiles == null) {
                        //file list is empty
                        return;
                    } else if(displayedFiles[position].isDirectory()){
                        // Same steps as Open in the folder menu: the path grows by the folder name
                        // and the list reloads without recreating the activity.
                        parentLayout.setVisibility(View.VISIBLE);
                        currentFiles.clear();
                        breadcrumb="" + "/" + displayedFiles[position].getName();
                        currentPath = currentPath + "/" + displayedFiles[position].getName();
                        directoryTitleView.setText(currentPath);
                        currentFiles = listSupportedFiles(new File(currentPath));
                        refreshList(false);
                    } else if (displayedFiles[position].getName().toLowerCase().endsWith(".pdf")) {
                        //pdf file
                        //show open | rename | delete | share | print
                        showFileOptionsDialog("pdf", position);
                    } else if (displayedFiles[position].getName().toLowerCase().endsWith(".doc")) {
                        //doc file
                        //show open | rename | delete | share |
                        showFileOptionsDialog("doc", position);
                    } else if (displayedFiles[position].getName().toLowerCase().endsWith(".jpg")) {
                        //jpg file
                        //show open file | rename | delete | share |
                        showFileOptionsDialog("image", position);
                    } else if (displayedFiles[position].getName().toLowerCase().endsWith(".png")) {
                        //png file
                        //show open file | rename | delete | share |
                        showFileOptionsDialog("image", position);
                    } else if (displayedFiles[position].getName().toLowerCase().endsWith(".jpeg")) {
                        //jpeg file
                        //show open file | rename | delete | share |
                        showFileOptionsDialog("image", position);
                    } else if (displayedFiles[position].getName().toLowerCase().endsWith(".txt")) {
                        //txt file
                        //show open file | rename | delete | share |
                        showFileOptionsDialog("txt", position);
                    }
                }

                @Override
                public void onItemLongClick(View view, final int position) {

                    if (displayedFiles == null) {
                        //file list is empty
                        return;
                    } else if(displayedFiles[position].isDirectory()){
                        showFolderOptionsDialog(position);
                    } else if (displayedFiles[position].getName().toLowerCase().endsWith(".pdf")) {
                        //pdf file
                        //show open | rename | delete | share | print
                        showFileOptionsDialog("pdf", position);
                    } else if (displayedFiles[position].getName().toLowerCase().endsWith(".doc")) {
                        //doc file
                        //show open | rename | delete | share |
                        showFileOptionsDialog("doc", position);
                    } else if (displayedFiles[position].getName().toLowerCase().endsWith(".jpg")) {
                        //jpg file
                        //show open file | rename | delete | share |
                        showFileOptionsDialog("image", position);
                    } else if (displayedFiles[position].getName().toLowerCase().endsWith(".png")) {
                        //png file
                        //show open file | rename | delete | share |
                        showFileOptionsDialog("image", position);
                    } else if (displayedFiles[position].getName().toLowerCase().endsWith(".jpeg")) {
                        //jpeg file
                        //show open file | rename | delete | share |
                        showFileOptionsDialog("image", position);
                    } else if (displayedFiles[position].getName().toLowerCase().endsWith(".txt")) {
                        //txt file
                        //show open file | rename | delete | share |
                        showFileOptionsDialog("txt", position);
                    }
                }
            }));
        }
        // Theme colours are applied last, after every view they touch has been found.
        boolean isDarkModeOn = preferences.getBoolean(AppState.darkModeKey, true);
        applyTheme(isDarkModeOn);
    }
}
