/*
 * Lets the user stamp a text or image watermark onto the PDF whose path arrives in the launching
 * intent's "path" extra, and saves the result as a new file. The radio groups, colour dialog, size
 * spinner and image picker write the user's choices into the activity's int and String fields.
 * Those fields stay untouched until the toolbar's share action runs watermarkPdf, which opens a
 * PdfReader and prompts for a password if the file needs one. applyWatermark then validates the
 * inputs, picks an unused output name in the download directory and hands everything to
 * PdfWatermarker. On the result, this screen either opens the output directory or the failure
 * popup, and finishes itself in both cases.
 */
package com.sollemex.www.sollemex.PDF_OPRATIONS;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;
import com.sollemex.www.sollemex.AppState;
import com.sollemex.www.sollemex.FaileTask_popup;
import com.sollemex.www.sollemex.MainActivity;
import com.sollemex.www.sollemex.Output_Directory_Activity;
import com.sollemex.www.sollemex.R;

import com.asksira.bsimagepicker.BSImagePicker;
import com.asksira.bsimagepicker.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Watermark_activity extends AppCompatActivity implements View.OnClickListener, BSImagePicker.OnSingleImageSelectedListener, BSImagePicker.ImageLoaderDelegate {
    EditText watermarkText,textSizeInput,transparencyInput,colorInput;
    TextView angleText,positionText,contentText,imageHintText;
    RadioGroup positionGroup, angleGroup, contentGroup,selectionGroup,heightWidthGroup;
    Spinner sizeSpinner;
    LinearLayout heightWidthLayout,customSizeLayout,positionLayout;
    RelativeLayout mainLayout,watermarkImageLayout;
    /**
     * sizeChoice holds a spinner label such as "100 X 100", and colorName holds one of the names
     * from the colour dialog. imagePath stays "" until an image is picked, and the share action
     * checks for that.
     */
    String path = "",sizeChoice = "100 X 100",fileName = "",colorName="BLACK",imagePath = "";
    /**
     * These are choice codes set by the radio listeners in initViews. angle and positionType are 1
     * to 3, contentType is 1 or 2, contentMode is 0 for text and 1 for image, and sizeMode is 0
     * for the fixed spinner and 1 for custom. colorIndex is the position in the colour list and
     * preselects the dialog row. The defaults match the text-mode layout that initViews sets up.
     */
    int angle = 2,contentType = 1,positionType = 2, colorIndex = 0,contentMode = 0,sizeMode = 0;
    Toolbar toolbar;
    ImageView watermarkImage;
    SharedPreferences prefs;

    // 分别应用深色与浅色主题的颜色
    private void applyTheme(boolean isDarkMode) {
        // Touches the toolbar, mainLayout and the three label views, so it must run after onCreate
        // and initViews have looked them all up.
        if (isDarkMode) {
            // 深色模式
            toolbar.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));

            positionText.setTextColor(getResources().getColor(R.color.white));
            angleText.setTextColor(getResources().getColor(R.color.white));
            contentText.setTextColor(getResources().getColor(R.color.white));

        } else {
            // 浅色模式
            toolbar.setBackgroundColor(getResources().getColor(R.color.lightModeToolbar));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.lightModeBackground));

            positionText.setTextColor(getResources().getColor(R.color.black));
            angleText.setTextColor(getResources().getColor(R.color.black));
            contentText.setTextColor(getResources().getColor(R.color.black));
        }
    }
    public void showColorDialog(){

        // The order of these names must match the switch cases below. The name at a row's position
        // goes into colorName and the case number sets the swatch, so reordering one without the
        // other shows a different colour from the one sent to the watermarker.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(Watermark_activity.this,
                android.R.layout.simple_list_item_single_choice);
        adapter.add("BLACK");
        adapter.add("BLUE");
        adapter.add("CYAN");
        adapter.add("DKGRAY");
        adapter.add("GRAY");
        adapter.add("GREEN");
        adapter.add("LTGRAY");
        adapter.add("MAGENTA");
        adapter.add("RED");
        adapter.add("WHITE");
        adapter.add("YELLOW");
        adapter.add("PINK");

        View titleView = getLayoutInflater().inflate(R.layout.custom_title_bar, null);
        TextView title = titleView.findViewById(R.id.custometitle);
        // The dark-mode flag defaults to true when the preference was never stored, as it does
        // everywhere else in this activity.
        if (prefs.getBoolean(AppState.darkModeKey, true)){
            title.setBackgroundColor(getResources().getColor(R.color.darkModeCard));
        }else{
            title.setBackgroundColor(getResources().getColor(R.color.pdfblue));

        }
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(Watermark_activity.this).setCustomTitle(titleView);
                // colorIndex preselects the last choice, so the dialog reopens with the current
                // colour checked.
                builderSingle.setSingleChoiceItems(adapter, colorIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {

                        colorName = adapter.getItem(which);
                        colorIndex = which;
                        switch (which){
                            case 0:
                                colorInput.setBackgroundColor(Color.BLACK);
                                break;
                            case 1:
                                colorInput.setBackgroundColor(Color.BLUE);
                                break;
                            case 2:
                                colorInput.setBackgroundColor(Color.CYAN);
                                break;
                            case 3:
                                colorInput.setBackgroundColor(Color.DKGRAY);
                                break;
                            case 4:
                                colorInput.setBackgroundColor(Color.GRAY);
                                break;
                            case 5:
                                colorInput.setBackgroundColor(Color.GREEN);
                                break;
                            case 6:
                                colorInput.setBackgroundColor(Color.LTGRAY);
                                break;
                            case 7:
                                colorInput.setBackgroundColor(Color.MAGENTA);
                                break;
                            case 8:
                                colorInput.setBackgroundColor(Color.RED);
                                break;
                            case 9:
                                colorInput.setBackgroundColor(Color.WHITE);
                                break;
                            case 10:
                                colorInput.setBackgroundColor(Color.YELLOW);
                                break;
                            case 11:
                                colorInput.setBackgroundColor(getResources().getColor(R.color.pink));
                                break;
                            default:
                                break;

                        }
                        // A tap both records the choice and closes the dialog, so no OK button is
                        // needed.
                        dialog.cancel();

                    }
                });
                AlertDialog dialog = builderSingle.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    public void showSnackbar(String message) {
        Snackbar.make(this.mainLayout, message, Snackbar.LENGTH_SHORT).show();
    }
    /**
     * pass and userpass only pass through to PdfWatermarker: watermarkPdf sends 1 and "" for a
     * file that opened without a password, and 2 and the typed password otherwise.
     */
    public void applyWatermark(PdfReader reader,int pass,String userpass){

        // Text mode needs text, size and opacity to be non-blank, and image mode needs only
        // opacity. Anything else falls to the final else, which flags each blank field.
        if ((contentMode == 0 && !watermarkText.getText().toString().trim().equalsIgnoreCase("")
                && !textSizeInput.getText().toString().trim().equalsIgnoreCase("")
                && !transparencyInput.getText().toString().trim().equalsIgnoreCase("")) ||
                (contentMode == 1 && !transparencyInput.getText().toString().trim().equalsIgnoreCase(""))){
            int textSize = 0;
            if(contentMode == 0){
                textSize = Integer.parseInt(textSizeInput.getText().toString().trim());
            }
            if(contentMode == 1){
                // Image mode has no text size, so 6 is used just to get past the size > 5 check
                // below. addImageWatermark never receives it.
                textSize = 6;
            }
            int textTransp = 0;
            if(textSize>5){
                // Opacity must be an integer from 1 to 10, so 0 or 11 sets the opacity error and
                // writes no file.
                textTransp = Integer.parseInt(transparencyInput.getText().toString().trim());
                if(textTransp<=10 && textTransp>0){
                    // create new output pdf file
                    File pdffiles;
                    try{
                        // An empty download directory string means it was never set up, so it is
                        // initialised before any output path is built from it.
                        if(AppState.downloadDirectory.equalsIgnoreCase("")){
                            AppState.initDownloadDirectory();
                        }
                        // Strips ".pdf" where it stands on word boundaries and then appends the
                        // suffix, so "report.pdf" becomes "report_Watermarked.pdf".
                        String FileName = fileName.endsWith(".pdf")?fileName.replaceAll("\\b\\.pdf\\b", ""):fileName;
                        FileName = FileName+"_Watermarked.pdf";
                        pdffiles = new File(AppState.downloadDirectory+"/"+FileName);
                        if(pdffiles.exists()){
                            String baseFileName = this.fileName.endsWith(".pdf")?this.fileName.replaceAll("\\b\\.pdf\\b", ""):this.fileName;
                            int i =1;
                            // Counts up from 1 until a name is free: if "report_Watermarked.pdf"
                            // and "report_(1)_Watermarked.pdf" both exist, the loop stops at
                            // "report_(2)_Watermarked.pdf". An existing output is never
                            // overwritten.
                            while (pdffiles.exists()){
                                pdffiles = new File(AppState.downloadDirectory+"/"+baseFileName+"_("+i+")_Watermarked.pdf");
                                i++;
                            }
                        }
                        pdffiles.createNewFile();

                        boolean status = false;
                        PdfWatermarker watermarker = new PdfWatermarker();
                        // Only text mode sends the text, position, angle, size and colour. Image
                        // mode sends the image path and the size settings instead, and
                        // contentType, the password and the opacity go to both.
                        if(contentMode == 0){
                            status = watermarker.addTextWatermark(reader, pdffiles.getAbsolutePath(), watermarkText.getText().toString().trim(),positionType, angle,
                                    contentType,userpass, pass,textSize, textTransp,colorName);
                        }else{
                            status = watermarker.addImageWatermark(reader, pdffiles.getAbsolutePath(),contentType,userpass, pass,textTransp,imagePath,sizeMode,sizeChoice);
                        }

                        // Either branch launches another screen and finishes this one.
                        if (status){
                            // open output Directory
                            openOutputDirectory();

                        }else {
                            // open failed task activity
                            openFailedPopup();
                        }
                    }catch (Exception e){
                        // open failed task activity
                        openFailedPopup();
                    }

                }else {
                    // Reached when opacity is outside 1 to 10.
                    this.transparencyInput.setError(getResources().getString(R.string.opacity_error));
                }
            }else {
                // Reached only in text mode, when the size is 5 or less.
                this.textSizeInput.setError(getResources().getString(R.string.textsize_error));
            }

        }else{
            if(watermarkText.getText().toString().trim().equalsIgnoreCase("")){
                watermarkText.setError(getResources().getString(R.string.should_not_blank));
            }
            if(textSizeInput.getText().toString().trim().equalsIgnoreCase("")){
                textSizeInput.setError(getResources().getString(R.string.should_not_blank));
            }
            if(transparencyInput.getText().toString().trim().equalsIgnoreCase("")){
                transparencyInput.setError(getResources().getString(R.string.should_not_blank));
            }


        }
    }
    /**
     * Without a password the file goes straight to applyWatermark. A BadPasswordException instead
     * opens a dialog that reads the password and retries, and any other failure opens the failure
     * popup.
     */
    public void watermarkPdf(String path){


        try {

            // If the file needs a password, this constructor throws BadPasswordException, which
            // routes to the password dialog below.
            final PdfReader reader = new PdfReader(path);
            applyWatermark(reader,1,"");

        } catch (BadPasswordException e) {

            // show Dialog to get password
            Dialog dialog = new Dialog(Watermark_activity.this);
            dialog.setContentView(R.layout.add_password_pdf_layout);
            final TextView title = dialog.findViewById(R.id.title);
            title.setText(getResources().getString(R.string.enter_password));
            final EditText pass = dialog.findViewById(R.id.pass);
            final EditText confirm_pass = dialog.findViewById(R.id.conPass);
            // The shared password layout has a confirm field, which is hidden because only the
            // existing password is needed.
            confirm_pass.setVisibility(View.GONE);
            Button OK = dialog.findViewById(R.id.ok);
            OK.setText("Ok");
            LinearLayout mainLayout = dialog.findViewById(R.id.mainLinear);
            Window window = dialog.getWindow();
            window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
            // The dialog follows the dark or light theme by hand, since it is built from a plain
            // layout.
            if (prefs.getBoolean(AppState.darkModeKey, true)){
                mainLayout.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));
                title.setTextColor(getResources().getColor(R.color.white));
                OK.setBackgroundColor(getResources().getColor(R.color.darkModeCard));
            }else{
                mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
                title.setTextColor(getResources().getColor(R.color.pdfblue));
                OK.setBackgroundColor(getResources().getColor(R.color.pdfblue));
            }

            OK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!pass.getText().toString().trim().equalsIgnoreCase("")) {

                        try {

                            // The typed password is trimmed, and its bytes are given to PdfReader
                            // as the password.
                            PdfReader reader = new PdfReader(
                                    path, pass.getText().toString().trim().getBytes());
                            applyWatermark(reader,2,pass.getText().toString().trim());
                            // The dialog closes only after a successful open. A wrong password
                            // keeps it open with an error so the user can try again.
                            dialog.dismiss();

                        } catch (BadPasswordException e) {
                            pass.setError(getResources().getString(R.string.wrong_password));

                        } catch (Exception e) {
                            // Any other failure leaves the dialog open, but openFailedPopup
                            // finishes this activity.
                            openFailedPopup();

                        }

                    } else {
                        pass.setError(getResources().getString(R.string.should_not_blank));
                    }

                }
            });

            dialog.show();

        } catch (Exception e) {

            openFailedPopup();
        }

    }
    public void openFailedPopup() {
        // open failed task activity
        Intent intent = new Intent(this, FaileTask_popup.class);
        // finish() takes this screen off the back stack, so Back from the popup does not return to
        // the watermark form.
        startActivity(intent);
        finish();


    }
    public void openOutputDirectory(){
        // open output directory activity
        Output_Directory_Activity.currentPath = AppState.downloadDirectory;
        Intent intent = new Intent(this, Output_Directory_Activity.class);
        startActivity(intent);
        finish();


    }
    /**
     * Reads the file-system path from the MediaStore DATA column of the first row, or else from a
     * copy in the cache. The cursor is closed even when the lookup throws.
     */
    public String getFilePath(Uri selectedImageUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = getContentResolver().query(selectedImageUri, proj, null,  null, null);
            // A FileProvider Uri, such as a camera capture's, has no DATA column. A failed copy
            // leaves no image chosen.
            int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // moveToFirst returns false on an empty cursor, and in that case too the code falls
            // through to the cache copy.
            if (column_index != -1 && cursor.moveToFirst() && cursor.getString(column_index) != null) {
                return cursor.getString(column_index);
            }
            return MainActivity.copyUriToCache(this, selectedImageUri).getPath();
        } catch (IOException e) {
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    public void setupSizeSpinner(){
        // These are 45 fixed size labels in three runs of 15. First come equal pairs from 50 to
        // 750, then pairs whose first number is double the second, then pairs whose second number
        // is double the first. The selected label string itself is stored in sizeChoice.
        final List<String> PageNo = new ArrayList<String>();
        PageNo.add("50 X 50");
        PageNo.add("100 X 100");
        PageNo.add("150 X 150");
        PageNo.add("200 X 200");
        PageNo.add("250 X 250");
        PageNo.add("300 X 300");
        PageNo.add("350 X 350");
        PageNo.add("400 X 400");
        PageNo.add("450 X 450");
        PageNo.add("500 X 500");
        PageNo.add("550 X 550");
        PageNo.add("600 X 600");
        PageNo.add("650 X 650");
        PageNo.add("700 X 700");
        PageNo.add("750 X 750");
        PageNo.add("50 X 25");
        PageNo.add("100 X 50");
        PageNo.add("150 X 75");
        PageNo.add("200 X 100");
        PageNo.add("250 X 125");
        PageNo.add("300 X 150");
        PageNo.add("350 X 175");
        PageNo.add("400 X 200");
        PageNo.add("450 X 225");
        PageNo.add("500 X 250");
        PageNo.add("550 X 275");
        PageNo.add("600 X 300");
        PageNo.add("650 X 325");
        PageNo.add("700 X 350");
        PageNo.add("750 X 375");
        PageNo.add("25 X 50");
        PageNo.add("50 X 100");
        PageNo.add("75 X 150");
        PageNo.add("100 X 200");
        PageNo.add("125 X 250");
        PageNo.add("150 X 300");
        PageNo.add("175 X 350");
        PageNo.add("200 X 400");
        PageNo.add("225 X 450");
        PageNo.add("250 X 500");
        PageNo.add("275 X 550");
        PageNo.add("300 X 600");
        PageNo.add("325 X 650");
        PageNo.add("350 X 700");
        PageNo.add("375 X 750");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Watermark_activity.this,
                android.R.layout.simple_spinner_item, PageNo);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sizeSpinner.setAdapter(dataAdapter);
        sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the label rather than the position, so the watermarker receives text such
                // as "200 X 100".
                sizeChoice = PageNo.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public void onSingleImageSelected(Uri uri, String tag) {
        imageHintText.setVisibility(View.GONE);
        // getFilePath returns "" when it can resolve no file, which leaves imagePath empty so the
        // share action reports that no image was chosen. The preview is still loaded from the Uri.
        imagePath = getFilePath(uri);
        Glide.with(Watermark_activity.this).load(uri).into(watermarkImage);
    }

    @Override
    public void loadImage(Uri uri, ImageView imageView) {
        // Gives the picker's thumbnail grid the same Glide loading as the preview.
        Glide.with(Watermark_activity.this).load(uri).into(imageView);

    }

    @Override
    public void onClick(View v) {
        if(v ==colorInput){
            showColorDialog();
        }else if(v == watermarkImageLayout){
            // The string is the FileProvider authority handed to the picker. The camera and
            // gallery tiles are hidden, so only the picker's own image grid is offered.
            BSImagePicker.Builder builder = new BSImagePicker.Builder("com.sollemex.www.sollemex.helper.fileprovider");
            builder.setSpanCount(3);
            builder.setGridSpacing(Utils.dp2px(2));
            builder.setPeekHeight(Utils.dp2px(360));
            builder.hideCameraTile();
            builder.hideGalleryTile();
            builder.setTag("A request ID");
            builder.build().show(getSupportFragmentManager(), "picker");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen from the stored flag and set before super.onCreate and
        // setContentView, because views inflated before setTheme would keep the manifest theme.
        prefs = getSharedPreferences(AppState.firstTimeKey, MODE_PRIVATE);
        int themeId = prefs.getBoolean(AppState.darkModeKey, true) ? R.style.MyThemeDark : R.style.MyThemeLight;
        setTheme(themeId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watermark_pdf_layout);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.watermark));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The "path" extra must be present, because initViews builds a File from it and new
        // File(null) throws NullPointerException.
        path = getIntent().getStringExtra("path");
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses another screen's menu, and its share item is what starts the watermarking.
        getMenuInflater().inflate(R.menu.rearrange_pages_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }else if(item.getItemId() == R.id.share){
            // In image mode, nothing runs until an image has been picked.
            if(contentMode==1 && imagePath.equalsIgnoreCase("")){
                showSnackbar(getResources().getString(R.string.select_image_error));
            }else{
                watermarkPdf(path);
            }

        }

        return super.onOptionsItemSelected(item);
    }
    public void initViews(){
        mainLayout = findViewById(R.id.mainlayout);
        // intial all view
        watermarkText = findViewById(R.id.watermarktext);
        textSizeInput = findViewById(R.id.watermarktextsize);
        transparencyInput = findViewById(R.id.watermarktexttransp);
        colorInput = findViewById(R.id.watermarktextcolor);
        angleText = findViewById(R.id.angletext);
        positionGroup = findViewById(R.id.radioGroupPostion);
        angleGroup = findViewById(R.id.radioGroupAngle);
        contentGroup = findViewById(R.id.radioGroupContent);
        selectionGroup = findViewById(R.id.radioGroupselection);
        heightWidthGroup = findViewById(R.id.radioGroupHeightwith);

        watermarkImageLayout = findViewById(R.id.watermarkimage);
        watermarkImageLayout.setOnClickListener(this);
        // The image picker area starts hidden and the text field shown, which matches the
        // text-mode default contentMode 0.
        watermarkImageLayout.setVisibility(View.GONE);
        imageHintText = findViewById(R.id.waterimagetext);
        imageHintText.setVisibility(View.VISIBLE);
        watermarkImage = findViewById(R.id.waterimage);

        watermarkText.setVisibility(View.VISIBLE);

        heightWidthLayout = findViewById(R.id.HW);
        heightWidthLayout.setVisibility(View.GONE);
        customSizeLayout = findViewById(R.id.HWcustomelayout);
        customSizeLayout.setVisibility(View.GONE);

        colorInput.setOnClickListener(this);

        sizeSpinner = findViewById(R.id.HWspinner);

        positionLayout = findViewById(R.id.WMpositionlayout);

        positionText = findViewById(R.id.WMpositiontext);
        contentText = findViewById(R.id.contentText);

        // Must run after sizeSpinner is looked up, because it sets the spinner's adapter and
        // listener.
        setupSizeSpinner();

        // get File Name
        File file = new File(path);
        // Only the name is kept, and applyWatermark uses it to build the output file name.
        fileName = file.getName();

        heightWidthGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.HWfixed){
                    sizeMode = 0;
                    // The custom-size area is hidden in fixed mode. sizeMode is still sent to
                    // addImageWatermark along with sizeChoice.
                    customSizeLayout.setVisibility(View.GONE);
                }else if (checkedId == R.id.HWcustome){
                    sizeMode = 1;
                    customSizeLayout.setVisibility(View.VISIBLE);
                }
            }
        });



        // watermark type select
        selectionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Text mode shows the text, colour, size, position and angle controls. Image mode
                // hides them and shows the picker and size controls.
                if (checkedId == R.id.textcontent){
                    contentMode = 0;
                    watermarkImageLayout.setVisibility(View.GONE);
                    watermarkText.setVisibility(View.VISIBLE);
                    colorInput.setVisibility(View.VISIBLE);
                    textSizeInput.setVisibility(View.VISIBLE);
                    heightWidthLayout.setVisibility(View.GONE);
                    customSizeLayout.setVisibility(View.GONE);
                    positionText.setVisibility(View.VISIBLE);
                    positionLayout.setVisibility(View.VISIBLE);
                    angleText.setVisibility(View.VISIBLE);
                    angleGroup.setVisibility(View.VISIBLE);


                }else if (checkedId == R.id.imagecontent){
                    contentMode = 1;
                    watermarkImageLayout.setVisibility(View.VISIBLE);
                    watermarkText.setVisibility(View.GONE);
                    // INVISIBLE keeps the space these fields take in the layout, while the text
                    // field uses GONE.
                    colorInput.setVisibility(View.INVISIBLE);
                    textSizeInput.setVisibility(View.INVISIBLE);
                    heightWidthLayout.setVisibility(View.VISIBLE);
                    positionText.setVisibility(View.GONE);
                    positionLayout.setVisibility(View.GONE);
                    // The custom-size area comes back only if custom size was already chosen, so
                    // switching modes keeps the earlier size choice.
                    if (sizeMode == 1){
                        customSizeLayout.setVisibility(View.VISIBLE);
                    }
                    angleText.setVisibility(View.GONE);
                    angleGroup.setVisibility(View.GONE);
                }
            }
        });

        // position selection
        positionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the second position shows the angle choices. The first and third positions
                // hide them, but angle keeps its last value.
                if (checkedId == R.id.Position_one){
                    positionType = 1;
                    angleText.setVisibility(View.GONE);
                    angleGroup.setVisibility(View.GONE);
                }else if (checkedId == R.id.Position_second){
                    positionType = 2;
                    angleText.setVisibility(View.VISIBLE);
                    angleGroup.setVisibility(View.VISIBLE);
                }else{
                    positionType = 3;
                    angleText.setVisibility(View.GONE);
                    angleGroup.setVisibility(View.GONE);
                }
            }
        });

        // angle selection
        angleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.Angle_one){
                    angle = 1;
                }else if (checkedId == R.id.Angle_second){
                    angle = 2;
                }else{
                    angle= 3;
                }
            }
        });

        // content selection
        contentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.Content_one){
                    contentType = 1;
                }else{
                    contentType= 2;
                }
            }
        });

        // This runs last because applyTheme colours positionText and contentText, which are looked
        // up only earlier in this method.
        applyTheme(prefs.getBoolean(AppState.darkModeKey,true));
    }
}
