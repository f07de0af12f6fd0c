/*
 * Puts a solid colour or a picture behind every page of one PDF, whose path arrives in the "path"
 * intent extra, and writes the result to a new file in the download directory. The radio group
 * sets backgroundMode. Taps on the selection views open either a colour list, which sets
 * selectedColorIndex, or an image picker, which sets imagePath. The toolbar's share item calls
 * createBackgroundPdf, which picks an unused output name and hands the reader to
 * stampColorBackground or stampImageBackground; a password-protected file first goes through a
 * password dialog, and its output is encrypted with that same password. Each stamping method draws
 * on the under-content layer of each page, then opens the output directory screen and closes this
 * one, or on failure deletes the partial file and starts the failure screen.
 */
package com.sollemex.www.sollemex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;

import com.asksira.bsimagepicker.BSImagePicker;
import com.asksira.bsimagepicker.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Acts as its own click listener for the four selection views and as the picker's selection
 * listener and thumbnail loader, so picker results come back into onSingleImageSelected and
 * loadImage.
 */
public class Pdf_Background extends AppCompatActivity implements View.OnClickListener, BSImagePicker.OnSingleImageSelectedListener, BSImagePicker.ImageLoaderDelegate {
    TextView fileNameView;
    LinearLayout selectionLayout;
    RadioGroup backgroundTypeGroup;
    TextView selectionText;
    Toolbar toolbar;
    SharedPreferences preferences;
    /**
     * Source PDF path from the "path" extra; initViews uses it for the displayed name, and every
     * PdfReader created here reopens it.
     */
    String pdfPath;
    RelativeLayout mainLayout;
    int backgroundMode = 1; //  1 for color, 2 for image
    LinearLayout colorPreviewLayout;
    ImageView imagePreview;
    /**
     * Empty string means no image is chosen; createBackgroundPdf refuses to stamp in image mode
     * while it is empty, and choosing the colour option clears it again.
     */
    String imagePath = "";
    /**
     * Position in the colour list, 0 to 11; the same numbers pick the fill in
     * stampColorBackground, so the list order and both switches must stay aligned. It stays 0,
     * black, until the user picks.
     */
    int selectedColorIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView inflate views; the
        // stored flag defaults to true, so dark mode applies when nothing has been saved.
        preferences = getSharedPreferences(AppState.firstTimeKey, Context.MODE_PRIVATE);
        boolean darkMode = preferences.getBoolean(AppState.darkModeKey, true);
        setTheme((!darkMode) ? R.style.MyThemeLight : R.style.MyThemeDark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_background_change_layout);
        pdfPath = getIntent().getStringExtra("path");
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.pdf_background));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // initViews needs pdfPath, so it runs after the extra is read; it also repaints the
        // toolbar and layout colours over the theme.
        initViews();

    }


    /**
     * Called from initViews only after mainLayout and fileNameView are found; calling it earlier
     * would dereference null views.
     */
    private void applyTheme(boolean isDarkModeEnabled) {
        if (isDarkModeEnabled) {
            // Apply Dark Mode theme
            toolbar.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));
            fileNameView.setTextColor(getResources().getColor(R.color.white));
        } else {
            // Apply Light Mode theme
            toolbar.setBackgroundColor(getResources().getColor(R.color.lightModeToolbar));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.lightModeBackground));
            fileNameView.setTextColor(getResources().getColor(R.color.black));
        }
    }

    private void initViews() {
        fileNameView = findViewById(R.id.pdffile_name);
        File file = new File(pdfPath);
        fileNameView.setText(file.getName());
        backgroundTypeGroup = findViewById(R.id.radioGroup);
        selectionLayout = findViewById(R.id.selection);
        colorPreviewLayout = findViewById(R.id.selection1);
        selectionText = findViewById(R.id.selectiontext);
        imagePreview = findViewById(R.id.image);
        mainLayout = findViewById(R.id.mainlayout);
        selectionLayout.setOnClickListener(this);
        colorPreviewLayout.setOnClickListener(this);
        selectionText.setOnClickListener(this);
        imagePreview.setOnClickListener(this);
        // Switching to colour drops any chosen image, so a later save cannot stamp it; switching
        // to image resets the colour preview to white but keeps selectedColorIndex.
        backgroundTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_color) {
                    backgroundMode = 1;
                    imagePath = "";
                    // Visibility is restored because onSingleImageSelected hides this text after
                    // an image is picked.
                    selectionText.setVisibility(View.VISIBLE);
                    selectionText.setText(getResources().getString(R.string.choosecolor));
                } else {
                    backgroundMode = 2; // image
                    colorPreviewLayout.setBackgroundColor(Color.WHITE);
                    selectionText.setText(getResources().getString(R.string.chooseimage));
                }
            }
        });
        boolean darkMode = preferences.getBoolean(AppState.darkModeKey, true);
        applyTheme(darkMode);
    }

    /**
     * Runs from the toolbar share item. Opening the reader without a password throws
     * BadPasswordException for a protected file, which switches to the password dialog below; any
     * other failure before stamping starts the failure screen.
     */
    public void createBackgroundPdf() {
        try {
            PdfReader pdfReader = new PdfReader(pdfPath);
            // An empty download directory means it has not been set up yet, so it is initialised
            // before the output path is built.
            if (AppState.downloadDirectory.equalsIgnoreCase(""))
                AppState.initDownloadDirectory();
            String filename = new File(pdfPath).getName();
            // Only a lowercase .pdf suffix is stripped: report.pdf gives report_Background.pdf,
            // while A.PDF gives A.PDF_Background.pdf.
            String outputFileName = filename.endsWith(".pdf") ?
                    filename.substring(0, filename.length() - 4) + "_Background.pdf" : filename + "_Background.pdf";
            File file = new File(AppState.downloadDirectory + "/" + outputFileName);
            // On a name clash the counter form is tried from 1 upward: if report_Background.pdf
            // exists, report_(1)_Background.pdf is tried, then report_(2)_Background.pdf, until a
            // free name is found.
            if (file.exists()) {
                int i = 1;
                if (filename.endsWith(".pdf")) {
                    filename = filename.substring(0, filename.length() - 4);
                }
                while (file.exists()) {
                    file = new File(AppState.downloadDirectory + "/" + filename + "_(" + i + ")_Background.pdf");
                    i++;
                }
            }
            // The empty file is created now so the name is taken; it is deleted again if no image
            // was chosen or stamping fails.
            file.createNewFile();
            if (backgroundMode == 1) {
                // Mode 1 writes an unencrypted copy, and the password argument is not used.
                stampColorBackground(pdfReader, file.getAbsolutePath(), 1, "");
            } else {
                if (!imagePath.equalsIgnoreCase("")) {
                    stampImageBackground(pdfReader, file.getAbsolutePath(), 1, "");

                } else {
                    // Nothing has been written yet, so the placeholder file is removed and the
                    // reader closed before the user is asked to pick an image.
                    file.delete();
                    pdfReader.close();
                    showSnackbar(getResources().getString(R.string.select_image_error));
                }
            }

        } catch (BadPasswordException e) {
            boolean darkMode;
            // The add-password layout is reused as a prompt for the file's existing password.
            Dialog passwordDialog = new Dialog(this);
            passwordDialog.setContentView(R.layout.add_password_pdf_layout);
            TextView titleTextView = passwordDialog.findViewById(R.id.title);
            titleTextView.setText(getResources().getString(R.string.enter_password));
            EditText passwordEditText = passwordDialog.findViewById(R.id.pass);
            // The shared layout's confirm field is not needed for opening a file
            EditText confirmPasswordEditText = passwordDialog.findViewById(R.id.conPass);
            confirmPasswordEditText.setVisibility(View.GONE);
            Button okayButton = passwordDialog.findViewById(R.id.ok);
            okayButton.setText(getResources().getString(R.string.smile_rating_okay));
            LinearLayout linearLayout = passwordDialog.findViewById(R.id.mainLinear);

            // Makes the dialog span the screen width; the dialog window exists once setContentView
            // has run.
            passwordDialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            darkMode = preferences.getBoolean(AppState.darkModeKey, true);
            if (darkMode) {
                linearLayout.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));
                titleTextView.setTextColor(getResources().getColor(R.color.white));
                okayButton.setBackgroundColor(getResources().getColor(R.color.darkModeCard));
            } else {
                linearLayout.setBackgroundColor(getResources().getColor(R.color.white));
                titleTextView.setTextColor(getResources().getColor(R.color.pdfblue));
                okayButton.setBackgroundColor(getResources().getColor(R.color.pdfblue));
            }

            okayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A blank or whitespace-only entry is rejected before any reader is opened;
                    // the trimmed text is the password used both to open and to encrypt.
                    if (!passwordEditText.getText().toString().trim().equalsIgnoreCase("")) {
                        try {
                            // Repeats the naming and stamping steps above with the password
                            // supplied, so a change to one path must be copied to the other.
                            PdfReader pdfReader = new PdfReader(pdfPath,
                                    passwordEditText.getText().toString().trim().getBytes());
                            if (AppState.downloadDirectory.equalsIgnoreCase(""))
                                AppState.initDownloadDirectory();
                            String filename = new File(pdfPath).getName();
                            String outputFileName = filename.endsWith(".pdf") ?
                                    filename.substring(0, filename.length() - 4) + "_Background.pdf" : filename + "_Background.pdf";
                            File file = new File(AppState.downloadDirectory + "/" + outputFileName);
                            if (file.exists()) {
                                int i = 1;
                                if (filename.endsWith(".pdf")) {
                                    filename = filename.substring(0, filename.length() - 4);
                                }
                                while (file.exists()) {
                                    file = new File(AppState.downloadDirectory + "/" + filename + "_(" + i + ")_Background.pdf");
                                    i++;
                                }
                            }
                            file.createNewFile();
                            if (backgroundMode == 1) {
                                // Mode 2 encrypts the new file with the same password the user
                                // typed, so the result stays protected.
                                stampColorBackground(pdfReader, file.getAbsolutePath(), 2,
                                        passwordEditText.getText().toString().trim());
                            } else {
                                if (!imagePath.equalsIgnoreCase("")) {
                                    stampImageBackground(pdfReader, file.getAbsolutePath(), 2,
                                            passwordEditText.getText().toString().trim());

                                } else {
                                    file.delete();
                                    pdfReader.close();
                                    showSnackbar(getResources().getString(R.string.select_image_error));
                                }

                            }

                            // Reached after the stamping call returns, whether it succeeded or
                            // handled its own failure; the stamping methods catch their own
                            // exceptions, so the catches below handle failures from opening the
                            // reader or preparing the file.
                            passwordDialog.dismiss();
                        } catch (BadPasswordException e) {
                            // A wrong password keeps the dialog open and marks the field so the
                            // user can retry.
                            passwordEditText.setError(getResources().getString(R.string.wrong_password));
                        } catch (Exception e) {
                            showFailedTask();
                        }
                    } else {
                        passwordEditText.setError(getResources().getString(R.string.should_not_blank));
                    }
                }
            });
            passwordDialog.show();
        } catch (Exception e) {
            showFailedTask();
        }
    }

    /**
     * Opens a PdfStamper on the reader writing to outputPath, fills every page with the chosen
     * colour, then closes both and shows the output directory. Mode 2 sets encryption with
     * password as the user password, no owner password, printing and copying allowed, and AES-128
     * with metadata left unencrypted. The stream is kept in a local so the catch can close it even
     * if the stamper was never built.
     */
    public void stampColorBackground(PdfReader pdfReader, String outputPath, int mode, String password) {
        FileOutputStream output = null;
        try {
            int n = pdfReader.getNumberOfPages();
            PdfStamper stamper;
            if (mode == 1) {
                stamper = new PdfStamper(pdfReader, output = new FileOutputStream(outputPath));
            } else {
                PdfReader.unethicalreading = true;
                stamper = new PdfStamper(pdfReader, output = new FileOutputStream(outputPath));
                stamper.setEncryption(password.getBytes(), null,
                        PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY,
                        PdfWriter.ENCRYPTION_AES_128 | PdfWriter.DO_NOT_ENCRYPT_METADATA);
            }
            // With rotation off, added content is placed in the page's unrotated coordinate space,
            // which matches the rectangle from getPageSize.
            stamper.setRotateContents(false);
            for (int i = 1; i <= n; i++) {
                // iText numbers pages from 1, hence the loop from 1 to n inclusive.
                Rectangle rect = pdfReader.getPageSize(i);
                // The under-content layer is drawn before the page's own content, so the fill
                // appears behind existing text and images.
                PdfContentByte under = stamper.getUnderContent(i);
                // saveState and restoreState keep the fill colour from affecting anything drawn
                // later on this layer.
                under.saveState();
                // Cases follow the list order in onClick; an index outside 0 to 11 leaves the
                // layer's current fill colour in place.
                switch (selectedColorIndex) {
                    case 0:
                        under.setColorFill(BaseColor.BLACK);
                        break;
                    case 1:
                        under.setColorFill(BaseColor.BLUE);
                        break;
                    case 2:
                        under.setColorFill(BaseColor.CYAN);

                        break;
                    case 3:
                        under.setColorFill(BaseColor.DARK_GRAY);
                        break;
                    case 4:
                        under.setColorFill(BaseColor.GRAY);

                        break;
                    case 5:
                        under.setColorFill(BaseColor.GREEN);
                        break;
                    case 6:
                        under.setColorFill(BaseColor.LIGHT_GRAY);
                        break;
                    case 7:
                        under.setColorFill(BaseColor.MAGENTA);

                        break;
                    case 8:
                        under.setColorFill(BaseColor.RED);

                        break;
                    case 9:
                        under.setColorFill(BaseColor.WHITE);

                        break;
                    case 10:
                        under.setColorFill(BaseColor.YELLOW);

                        break;
                    case 11:
                        under.setColorFill(BaseColor.PINK);
                        break;
                }
                // The rectangle covers the whole page size: a page from (0,0) to (612,792) is
                // filled as a 612 by 792 rectangle at the origin.
                under.rectangle(rect.getLeft(), rect.getBottom(), rect.getWidth(), rect.getHeight());
                under.fill();
                under.restoreState();
            }

            // Closing the stamper finishes the output file; the reader is closed afterwards
            // because the stamper reads from it while writing.
            stamper.close();
            pdfReader.close();
            // The static path is set before the activity starts, so the new screen opens in the
            // folder holding the result; finish removes this screen from the back stack.
            Output_Directory_Activity.currentPath = AppState.downloadDirectory;
            startActivity(new Intent(this, Output_Directory_Activity.class));
            finish();
        } catch (Exception e) {
            // The output stream and the reader are released and the partial file is removed.
            IOUtils.closeQuietly(output);
            pdfReader.close();
            new File(outputPath).delete();
            showFailedTask();
        }


    }

    /**
     * Same flow as stampColorBackground, but each page gets the chosen picture, centred and at its
     * own size, under the existing content. The picture is decoded and turned into PNG bytes once,
     * and the single iText Image is reused on every page.
     */
    private void stampImageBackground(PdfReader pdfReader, String outputPath, int mode, String password) {
        FileOutputStream output = null;
        try {
            int n = pdfReader.getNumberOfPages();
            PdfStamper stamper;

            if (mode == 1) {
                stamper = new PdfStamper(pdfReader, output = new FileOutputStream(outputPath));
            } else {
                PdfReader.unethicalreading = true;
                stamper = new PdfStamper(pdfReader, output = new FileOutputStream(outputPath));
                stamper.setEncryption(password.getBytes(), null,
                        PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY,
                        PdfWriter.ENCRYPTION_AES_128 | PdfWriter.DO_NOT_ENCRYPT_METADATA);
            }
            // If the file cannot be decoded, bitmap is null and compress throws. The catch below
            // then cleans up and shows the failure screen.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect and the pixels are kept
            // as decoded.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] imageBytes = stream.toByteArray();
            Image pdfImage = Image.getInstance(imageBytes);
            // The image is not scaled to the page, so one larger than the page reaches past its
            // edges.
            float imageWidth = pdfImage.getScaledWidth();
            float imageHeight = pdfImage.getScaledHeight();
            stamper.setRotateContents(false);
            for (int i = 1; i <= n; i++) {
                Rectangle rect = pdfReader.getPageSize(i);

                // Centre of the page box: for a 612 by 792 page at the origin this is (306, 396).
                float x = (rect.getLeft() + rect.getRight()) / 2;
                float y = (rect.getTop() + rect.getBottom()) / 2;

                PdfContentByte underContent = stamper.getUnderContent(i);
                underContent.saveState();
                // The matrix draws the image at imageWidth by imageHeight with its lower-left
                // corner half its size below and left of the centre: a 200 by 100 image on that
                // page starts at (206, 346).
                underContent.addImage(pdfImage, imageWidth, 0, 0, imageHeight, x - imageWidth / 2, y - imageHeight / 2);
                underContent.restoreState();
            }
            stamper.close();
            pdfReader.close();
            Output_Directory_Activity.currentPath = AppState.downloadDirectory;
            startActivity(new Intent(this, Output_Directory_Activity.class));
            finish();
        } catch (Exception e) {
            // The output stream and the reader are released and the partial file is removed.
            IOUtils.closeQuietly(output);
            pdfReader.close();
            new File(outputPath).delete();
            showFailedTask();
        }
    }

    /**
     * Needs mainLayout from initViews as the anchor view.
     */
    public void showSnackbar(String message) {
        Snackbar.make(mainLayout, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Only starts the failure activity; this screen stays open so the user can try again.
     */
    public void showFailedTask() {
        Intent intent = new Intent(this, FaileTask_popup.class);
        startActivity(intent);
    }

    /**
     * This reads the DATA column for the Uri. A file-provider Uri, such as a camera capture, has
     * no such column, and a query may give no cursor or no row: that image is copied into the
     * cache and the copy's path is returned. The cursor is closed in every case.
     */
    public String getFilePathFromUri(Uri uri) throws IOException {
        String filePath = null;
        Cursor cursor = null;
        try {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) == -1 || cursor.getCount() == 0) {
                return MainActivity.copyUriToCache(this, uri).getPath();
            }
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The count was checked above, so the first row exists.
            cursor.moveToFirst();
            filePath = cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    @Override
    public void onSingleImageSelected(Uri uri, String tag) {
        selectionText.setVisibility(View.GONE);
        try {
            imagePath = getFilePathFromUri(uri);
        } catch (IOException e) {
            showFailedTask();
        }
        Glide.with(this).load(uri).into(imagePreview);
    }

    @Override
    public void loadImage(Uri uri, ImageView imageView) {
        // Used by the picker to draw its thumbnails.
        Glide.with(this).load(uri).into(imageView);
    }

    @Override
    public void onClick(View v) {
        // Any of the four selection views opens the chooser that suits the current mode.
        if (v == selectionLayout || v == colorPreviewLayout || v == selectionText || v == imagePreview) {
            if (backgroundMode == 1) {
                // The order of these labels fixes the indices 0 to 11 that selectedColorIndex
                // stores and both colour switches read.
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_single_choice);
                arrayAdapter.add("BLACK");
                arrayAdapter.add("BLUE");
                arrayAdapter.add("CYAN");
                arrayAdapter.add("DKGRAY");
                arrayAdapter.add("GRAY");
                arrayAdapter.add("GREEN");
                arrayAdapter.add("LTGRAY");
                arrayAdapter.add("MAGENTA");
                arrayAdapter.add("RED");
                arrayAdapter.add("WHITE");
                arrayAdapter.add("YELLOW");
                arrayAdapter.add("PINK");
                View customTitle = getLayoutInflater().inflate(R.layout.custom_title_bar, null);
                TextView tv = customTitle.findViewById(R.id.custometitle);
                boolean darkMode = preferences.getBoolean(AppState.darkModeKey, true);
                if (darkMode)
                    tv.setBackgroundColor(getResources().getColor(R.color.darkModeCard));
                else tv.setBackgroundColor(getResources().getColor(R.color.pdfblue));

                AlertDialog.Builder builder = new AlertDialog.Builder(this).setCustomTitle(customTitle);
                // The list always opens with the first entry checked, whatever was picked before;
                // a click stores the index, updates the preview and closes the dialog.
                builder.setSingleChoiceItems(arrayAdapter, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedColorIndex = which;
                        switch (which) {
                            case 0:
                                colorPreviewLayout.setBackgroundColor(Color.BLACK);
                                break;
                            case 1:
                                colorPreviewLayout.setBackgroundColor(Color.BLUE);
                                break;
                            case 2:
                                colorPreviewLayout.setBackgroundColor(Color.CYAN);
                                break;
                            case 3:
                                colorPreviewLayout.setBackgroundColor(Color.DKGRAY);
                                break;
                            case 4:
                                colorPreviewLayout.setBackgroundColor(Color.GRAY);
                                break;
                            case 5:
                                colorPreviewLayout.setBackgroundColor(Color.GREEN);
                                break;
                            case 6:
                                colorPreviewLayout.setBackgroundColor(Color.LTGRAY);

                                break;
                            case 7:
                                colorPreviewLayout.setBackgroundColor(Color.MAGENTA);

                                break;
                            case 8:
                                colorPreviewLayout.setBackgroundColor(Color.RED);

                                break;
                            case 9:
                                colorPreviewLayout.setBackgroundColor(Color.WHITE);

                                break;
                            case 10:
                                colorPreviewLayout.setBackgroundColor(Color.YELLOW);

                                break;
                            case 11:
                                // The preview's pink comes from an app colour resource, while the
                                // PDF fill uses iText's own pink constant.
                                colorPreviewLayout.setBackgroundColor(getResources().getColor(R.color.pink));
                                break;
                        }
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                // Tapping outside the list closes it and keeps the previous colour index.
                dialog.setCanceledOnTouchOutside(true);
            } else {
                // The picker is built with the app's file-provider authority. Camera and gallery
                // tiles are hidden, so only the three-column image grid is offered, and the tag is
                // handed back to onSingleImageSelected.
                BSImagePicker.Builder builder = new BSImagePicker.Builder("com.sollemex.www.sollemex.helper.fileprovider");
                builder.setSpanCount(3);
                builder.setGridSpacing(Utils.dp2px(2));
                builder.setPeekHeight(Utils.dp2px(360));
                builder.hideCameraTile();
                builder.hideGalleryTile();
                builder.setTag("A request ID");
                BSImagePicker photoPickerDialog = builder.build();
                photoPickerDialog.show(getSupportFragmentManager(), "picker");
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource supplies the share item that triggers createBackgroundPdf.
        getMenuInflater().inflate(R.menu.rearrange_pages_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen and the share item builds the new PDF; both fall through
        // to the superclass result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.share) {
            createBackgroundPdf();
        }
        return super.onOptionsItemSelected(item);
    }
}
