/*
 * Displays one PDF, whose path comes from the "path" intent extra, in a PDFView. Before rendering,
 * initViews opens the file with iText's PdfReader, which leads to one of three cases. A normal
 * open loads it with no password, and a BadPasswordException opens a password dialog. Any other
 * failure shows an error dialog that ends the activity. The password dialog checks the entry with
 * a second PdfReader before passing it to loadPdf, and rendering errors from the PDFView reach the
 * same error dialog through onError.
 */
package com.sollemex.www.sollemex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;

public class PdfViewerActivity extends AppCompatActivity implements OnErrorListener {

    Toolbar toolbar;
    LinearLayout mainLayout;
    PDFView pdfView;
    /**
     * Read from the "path" extra in onCreate; it must be present, because the toolbar title and
     * both PdfReader probes use it.
     */
    String filePath;
    SharedPreferences prefs;

    /**
     * Reuses the add-password layout with the confirmation field hidden, so only one password is
     * asked for.
     */
    private void showPasswordDialog() {
        Dialog dialog = new Dialog(PdfViewerActivity.this);
        dialog.setContentView(R.layout.add_password_pdf_layout);
        TextView title = dialog.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.enter_password));
        EditText passwordEditText = dialog.findViewById(R.id.pass);
        EditText confirmPasswordEditText = dialog.findViewById(R.id.conPass);
        confirmPasswordEditText.setVisibility(View.GONE);
        Button okbtn = dialog.findViewById(R.id.ok);
        okbtn.setText(getResources().getString(R.string.smile_rating_okay));
        LinearLayout popupLayout = dialog.findViewById(R.id.mainLinear);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(prefs.getBoolean(AppState.darkModeKey, true)) {
            popupLayout.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));
            title.setTextColor(getResources().getColor(R.color.white));
            okbtn.setBackgroundColor(getResources().getColor(R.color.darkModeCard));
        } else {
            popupLayout.setBackgroundColor(getResources().getColor(R.color.white));
            title.setTextColor(getResources().getColor(R.color.pdfblue));
            okbtn.setBackgroundColor(getResources().getColor(R.color.pdfblue));
        }
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!passwordEditText.getText().toString().trim().equalsIgnoreCase("")) {
                    try {
                        // Opening the file with the typed password proves it before the viewer
                        // receives it. A wrong password leaves the dialog open with an error on
                        // the field, and any other failure goes to the error dialog.
                        new PdfReader(filePath, passwordEditText.getText().toString().trim().getBytes()).close();
                        dialog.dismiss();
                        loadPdf(passwordEditText.getText().toString().trim());
                    } catch (BadPasswordException e) {
                        passwordEditText.setError(getResources().getString(R.string.wrong_password));
                    } catch (Exception e) {
                        showErrorDialog();
                    }
                } else {
                    passwordEditText.setError(getResources().getString(R.string.should_not_blank));
                }
            }
        });
        dialog.show();
    }

    private void applyTheme(boolean isDarkMode) {
        if (isDarkMode) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));
            pdfView.setBackgroundColor(getResources().getColor(R.color.darkModeBackground));
        } else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.lightModeToolbar));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.lightModeBackground));
            pdfView.setBackgroundColor(getResources().getColor(R.color.lightModeBackground));
        }
    }

    /**
     * An empty string becomes null, so a file without protection loads with no password set.
     */
    private void loadPdf(String password) {
        if (password.equalsIgnoreCase("")) {
            password = null;
        }
        // Configures vertical swiping from the first page with a page spacing of 10 and no scroll
        // handle; load() starts rendering, and this activity receives any failure in onError.
        PDFView.Configurator pdfViewConfigurator = pdfView.fromFile(new File(filePath));
        pdfViewConfigurator.enableSwipe(true);
        pdfViewConfigurator.swipeHorizontal(false);
        pdfViewConfigurator.enableDoubletap(true);
        pdfViewConfigurator.enableAnnotationRendering(true);
        pdfViewConfigurator.defaultPage(0);
        pdfViewConfigurator.onError(this);
        pdfViewConfigurator.password(password); // Set the password if needed
        pdfViewConfigurator.scrollHandle(null);
        pdfViewConfigurator.enableAntialiasing(true);
        pdfViewConfigurator.spacing(10);
        pdfViewConfigurator.load();
    }

    /**
     * The views must be found and themed before the probe, because loadPdf uses pdfView.
     */
    private void initViews() {
        mainLayout = findViewById(R.id.mainLayout);
        pdfView = findViewById(R.id.pdfView);
        applyTheme(prefs.getBoolean(AppState.darkModeKey, true));
        try {
            // Opening without a password sorts the file into one of three cases: readable,
            // password-protected, or failing for another reason.
            new PdfReader(filePath).close();
            loadPdf("");
        } catch (BadPasswordException e) {
            showPasswordDialog();
        } catch (Exception e) {
            showErrorDialog();
        }
    }

    public void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PdfViewerActivity.this);
        builder.setTitle("Oops!");
        builder.setMessage("Something's went wrong\nPlease try again.");
        // The dialog cannot be cancelled, so Ok is the only way out, and it finishes the activity.
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onError(Throwable t) {
        showErrorDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        prefs = getSharedPreferences(AppState.firstTimeKey, Context.MODE_PRIVATE);
        // The theme is applied before super.onCreate so that the layout inflates with it; dark
        // mode is the default when no value is stored.
        if(prefs.getBoolean(AppState.darkModeKey, true)) {
            setTheme(R.style.MyThemeDark);
        } else {
            setTheme(R.style.MyThemeLight);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);

        // Get the file path from intent extras
        filePath = getIntent().getStringExtra("path");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(new File(filePath).getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Initialize views
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish(); // Close this activity
        }
        return super.onOptionsItemSelected(item);
    }
}
