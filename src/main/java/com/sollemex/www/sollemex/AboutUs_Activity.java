/*
 * Shows a themed, read-only text screen. onCreate applies the stored dark-mode choice, then sets
 * the toolbar title from title() and the body from text(). Text_editor_outputDir overrides both
 * hooks to show a file instead. If text() throws, the failure popup starts and this screen closes;
 * the toolbar's up arrow also closes it.
 */
package com.sollemex.www.sollemex;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * A screen about the app, with its name. Text_editor_outputDir shows a text file in the same way.
 */
public class AboutUs_Activity extends AppCompatActivity {

    /** The toolbar title and the text that the screen shows. */
    protected String title() {
        return getResources().getString(R.string.about_us);
    }

    /**
     * Hook for the body text; a subclass may throw here, and onCreate turns that into the failure
     * popup.
     */
    protected String text() throws Exception {
        return getResources().getString(R.string.app_name) + "\n\n" + getResources().getString(R.string.about_text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dark unless the flag was stored as false; every screen reads the same preference file
        // and key.
        boolean darkMode = getSharedPreferences(AppState.firstTimeKey, MODE_PRIVATE).getBoolean(AppState.darkModeKey, true);
        // The theme is set before super.onCreate so that the views are built with it.
        setTheme(darkMode ? R.style.MyThemeDark : R.style.MyThemeLight);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_view_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title());
        toolbar.setBackgroundColor(getResources().getColor(darkMode ? R.color.darkModeBackground : R.color.lightModeToolbar));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            ((TextView) findViewById(R.id.text)).setText(text());
        } catch (Exception e) {
            startActivity(new Intent(this, FaileTask_popup.class));
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this screen; other items still go on to super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
