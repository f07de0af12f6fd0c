package com.sollemex.www.sollemex.PDF_OPRATIONS;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;
import com.sollemex.www.sollemex.AppState;
import com.sollemex.www.sollemex.FaileTask_popup;
import com.sollemex.www.sollemex.Output_Directory_Activity;
import com.sollemex.www.sollemex.R;
import com.sollemex.www.sollemex.knife.KnifeText;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.w3c.tidy.Tidy;

/**
 * Editor screen that turns the formatted text into a PDF in the download directory.
 */
public class Text_to_Pdf extends AppCompatActivity{

    KnifeText editor;
    RelativeLayout mainLayout;
    LinearLayout optionLayout;
    SharedPreferences prefs;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be chosen before super.onCreate and setContentView so the inflated views
        // pick it up; a missing dark-mode preference counts as dark.
        prefs = getSharedPreferences(AppState.firstTimeKey, Context.MODE_PRIVATE);
        if(prefs.getBoolean(AppState.darkModeKey,true))setTheme(R.style.MyThemeDark);else setTheme(R.style.MyThemeLight);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_to_pdf_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.text_editor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.text_editor,menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, home included, still falls through to the superclass handler, and the method
        // returns its result.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        else if(item.getItemId() == R.id.undo){
            editor.undo();
        }
        else if(item.getItemId() == R.id.redo){
            editor.redo();
        }
        else if(item.getItemId() == R.id.share){
            // Whitespace-only text counts as blank, so the share dialog does not open.
            if(!editor.getText().toString().trim().equalsIgnoreCase("")){
                showShareDialog();
            }
            else {
                showSnackbar(getResources().getString(R.string.file_not_blank_error));
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Views are looked up before the buttons are bound and the theme is applied, since both use
     * these fields.
     */
    public void initViews(){
        editor = findViewById(R.id.knife);
        editor.setHint(getResources().getString(R.string.start_writing_here));
        optionLayout = findViewById(R.id.optionLinear);
        mainLayout = findViewById(R.id.mainlayout);
        bindBoldButton();
        bindItalicButton();
        bindUnderlineButton();
        bindStrikethroughButton();
        bindBulletButton();
        bindQuoteButton();
        bindLinkButton();
        bindClearButton();
        applyTheme(prefs.getBoolean(AppState.darkModeKey,true));
    }

    /**
     * True selects the dark palette, matching the preference read in onCreate; this recolours
     * views the theme alone does not set.
     */
    private void applyTheme(boolean state){
        if(state){
            toolbar.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));
            editor.setHintTextColor(getResources().getColor(R.color.white));
            editor.setTextColor(getResources().getColor(R.color.white));
            optionLayout.setBackgroundColor(getResources().getColor(R.color.darkModeCard));

        }
        else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.lightModeToolbar));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
            editor.setHintTextColor(getResources().getColor(R.color.lightgrey));
            editor.setTextColor(getResources().getColor(R.color.black));
            optionLayout.setBackgroundColor(getResources().getColor(R.color.pdfblue));

        }
    }

    //bind all the button logics:
    private void bindBoldButton() {
        // Each format button toggles its style: it is applied when the selection lacks it and
        // removed when the selection already has it.
        ImageButton bold = findViewById(R.id.bold);
        bold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1: bold format
                editor.bold(!editor.contains(1));
            }
        });

    }

    private void bindItalicButton() {
        ImageButton italic = findViewById(R.id.italic);
        italic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 2: italic format
                editor.italic(!editor.contains(2));
            }
        });
    }

    private void bindUnderlineButton() {

        ImageButton underline = findViewById(R.id.underline);
        underline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 3: underline format
                editor.underline(!editor.contains(3));
            }
        });
    }

    private void bindStrikethroughButton() {

        ImageButton strikethrough = findViewById(R.id.strikethrough);
        strikethrough.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 4: strikethrough format
                editor.strikethrough(!editor.contains(4));
            }
        });
    }

    private void bindBulletButton() {

        ImageButton bullet = findViewById(R.id.bullet);
        bullet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 5: bullet format
                editor.bullet(!editor.contains(5));
            }
        });
    }

    private void bindQuoteButton() {

        ImageButton quote = findViewById(R.id.quote);
        quote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 6: quote format
                editor.quote(!editor.contains(6));
            }
        });
    }

    private void bindLinkButton() {

        ImageButton link = findViewById(R.id.link);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLinkDialog();
            }
        });
    }

    private void bindClearButton() {

        ImageButton clear = findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.clearFormats();
            }
        });
    }

    private void showLinkDialog(){

        // Captured before the dialog opens so the link targets the range selected at that moment.
        final int selectionStart = editor.getSelectionStart();
        final int selectionEnd = editor.getSelectionEnd();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        View view = getLayoutInflater().inflate(R.layout.dialog_link, null, false);
        final EditText editText = view.findViewById(R.id.edit);

        builder.setView(view);
        builder.setTitle(getResources().getString(R.string.insertlink));
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String link = editText.getText().toString().trim();
                // An empty or whitespace-only link closes the dialog without changing the text.
                if (TextUtils.isEmpty(link)) {
                    return;
                }
                editor.link(link, selectionStart, selectionEnd);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void showSnackbar(String message){
        Snackbar snackbar = Snackbar.make(mainLayout,message,Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    /**
     * Reuses the web-to-pdf popup layout; its url field takes the output file name here.
     */
    public void showShareDialog(){
        final Dialog dialog = new Dialog(Text_to_Pdf.this);
        dialog.setContentView(R.layout.web_to_pdf_popup_layout);
        final TextView title = dialog.findViewById(R.id.title);
        final EditText url = dialog.findViewById(R.id.url);
        Button ok = dialog.findViewById(R.id.ok);
        // This local shadows the activity's mainLayout, which showSnackbar keeps using.
        LinearLayout mainLayout = dialog.findViewById(R.id.mainlayout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Mirrors applyTheme's dark and light colours for the popup.
        if (prefs.getBoolean(AppState.darkModeKey, true)) {
            mainLayout.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));
            title.setTextColor(getResources().getColor(R.color.white));
            ok.setBackgroundColor(getResources().getColor(R.color.darkModeCard));
        } else {
            mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
            title.setTextColor(getResources().getColor(R.color.pdfblue));
            ok.setBackgroundColor(getResources().getColor(R.color.pdfblue));
        }
        title.setText(getResources().getString(R.string.filename));
        url.setHint("Ex: MyPdfFile");
        ok.setText(getResources().getString(R.string.convert));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A blank name leaves the dialog open with an error on the field.
                if (!url.getText().toString().trim().equalsIgnoreCase("")) {

                    String fileName;
                    // Only these three spellings count as already having the extension; any other,
                    // e.g. name.pDf, gets .pdf appended.
                    if (url.getText().toString().trim().endsWith(".pdf") || url.getText().toString().trim().endsWith(".PDF") || url.getText().toString().trim().endsWith(".Pdf")) {
                        fileName = url.getText().toString().trim();
                    } else {
                        fileName = url.getText().toString().trim() + ".pdf";
                    }

                    try {
                        File file = new File(AppState.downloadDirectory + "/" + fileName);
                        if (file.exists()) {
                            int x = 1;
                            // Only a lowercase .pdf suffix is stripped before numbering, so
                            // report.pdf becomes report_(1).pdf, then report_(2).pdf if that also
                            // exists.
                            if (fileName.endsWith(".pdf")) {
                                fileName = fileName.replaceAll("\\b\\.pdf\\b", "");
                            }
                            // find the first free numbered file name
                            while (file.exists()) {
                                file = new File(AppState.downloadDirectory + "/" + fileName + "_(" + x + ").pdf");
                                x++;
                            }
                        }
                        // The file is created empty here; if conversion fails, convertHtmlToPdf
                        // deletes it.
                        file.createNewFile();
                        // Dismissed before converting, since convertHtmlToPdf finishes the
                        // activity on success and on failure.
                        dialog.dismiss();
                        convertHtmlToPdf(editor.toHtml(),file.getAbsolutePath());
                    } catch (Exception e) {
                        // Any failure while preparing the file shows the failure popup and closes
                        // the editor.
                        e.printStackTrace();
                        Intent intent = new Intent(Text_to_Pdf.this, FaileTask_popup.class);
                        startActivity(intent);
                        finish();
                    }

                } else {
                    url.setError(getResources().getString(R.string.should_not_blank));
                }

            }
        });
        dialog.show();
    }

    /**
     * Converts the editor's HTML into a Letter-size PDF at outputPath, then opens the output
     * directory; any exception removes the file and shows the failure popup instead.
     */
    public void convertHtmlToPdf(String html, String outputPath) {
        FileOutputStream outputStream = null;
        try {
            // Create a new PDF document
            Document document = new Document(PageSize.LETTER);
            outputStream = new FileOutputStream(outputPath);
            PdfWriter writer = PdfWriter.getInstance(document, outputStream);

            // The document must be open before XMLWorker can add elements to it.
            document.open();

            // Tidy rewrites the editor HTML as well-formed XHTML, which XMLWorker's XML parser
            // requires.
            Tidy tidy = new Tidy();
            tidy.setXHTML(true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            tidy.setInputEncoding("UTF-8");
            tidy.setOutputEncoding("UTF-8");
            // getBytes uses the platform default charset, which on Android is UTF-8, matching the
            // encoding set on Tidy.
            tidy.parse(new ByteArrayInputStream(html.getBytes()), out);
            String xhtml = out.toString("UTF-8");

            // Parse the HTML and add it to the PDF document
            InputStream htmlStream = new ByteArrayInputStream(xhtml.getBytes());
            XMLWorkerHelper.getInstance().parseXHtml(writer, document, htmlStream, null, Charset.forName("UTF-8"));
            // Close the document
            document.close();
            // Points the output browser at the download directory, where the file was created.
            Output_Directory_Activity.currentPath = AppState.downloadDirectory;
            Intent intent = new Intent(Text_to_Pdf.this, Output_Directory_Activity.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            // Closes and removes the partly written or empty file so a failed conversion leaves
            // nothing behind.
            IOUtils.closeQuietly(outputStream);
            File f = new File(outputPath);
            if(f.exists()){
                f.delete();
            }
            e.printStackTrace();
            Intent intent = new Intent(Text_to_Pdf.this, FaileTask_popup.class);
            startActivity(intent);
            finish();
        }
    }



}
