/*
 * Themed one-message popup: onCreate shows the text of messageId() and OK finishes; Success_popup
 * reuses it with another message.
 */
package com.sollemex.www.sollemex;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Tells the user that the task failed; OK closes it.
 */
public class FaileTask_popup extends AppCompatActivity {

    /**
     * Override point; onCreate passes the id straight to setText.
     */
    protected int messageId() {
        return R.string.task_failed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same dark-mode default and early setTheme as the other screens.
        boolean darkMode = getSharedPreferences(AppState.firstTimeKey, MODE_PRIVATE).getBoolean(AppState.darkModeKey, true);
        setTheme(darkMode ? R.style.MyThemeDark : R.style.MyThemeLight);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_popup_layout);
        ((TextView) findViewById(R.id.message)).setText(messageId());
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
