/*
 * Themes itself like the other screens, resolves the incoming Uri, keeps the path of a cached copy
 * and shows MainMenuAdapter's tool list. A tap forwards that path and the tapped position to
 * MainActivity and closes this screen.
 */
package com.sollemex.www.sollemex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollemex.www.sollemex.adapter.MainMenuAdapter;
import com.sollemex.www.sollemex.helper.OnMenuClickListener;

/**
 * Receives a PDF that another app opens (ACTION_VIEW) or shares (ACTION_SEND) with this one,
 * copies it into the cache as MainActivity does and lists the tools that take one PDF. The chosen
 * tool opens on the copy in MainActivity, through its "fromOther" and "fromOtherPosition" extras.
 */
public class Select_tool_Activity extends AppCompatActivity implements OnMenuClickListener {

    /**
     * Path of the cached copy. It is set in onCreate before the list exists, so every onMenuClick
     * sees it.
     */
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean darkMode = getSharedPreferences(AppState.firstTimeKey, MODE_PRIVATE).getBoolean(AppState.darkModeKey, true);
        setTheme(darkMode ? R.style.MyThemeDark : R.style.MyThemeLight);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merge_pdf_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.selectoperation));
        toolbar.setBackgroundColor(getResources().getColor(darkMode ? R.color.darkModeBackground : R.color.lightModeToolbar));
        findViewById(R.id.mainlayout).setBackgroundColor(getResources().getColor(darkMode ? R.color.darkModeBackground : R.color.lightModeBackground));
        setSupportActionBar(toolbar);

        // A share carries the Uri in EXTRA_STREAM; an open carries it in the intent data.
        Uri pdf = Intent.ACTION_SEND.equals(getIntent().getAction())
                ? getIntent().getParcelableExtra(Intent.EXTRA_STREAM) : getIntent().getData();
        try {
            // Any exception from the copy shows the failure popup and ends this screen; the return
            // stops the tool list from being built.
            path = MainActivity.copyUriToCache(this, pdf).getPath();
        } catch (Exception e) {
            startActivity(new Intent(this, FaileTask_popup.class));
            finish();
            return;
        }
        RecyclerView tools = findViewById(R.id.selection_data);
        tools.setLayoutManager(new LinearLayoutManager(this));
        // This activity is both the context and the listener, so taps arrive in onMenuClick.
        tools.setAdapter(new MainMenuAdapter(this, darkMode, this));
    }

    @Override
    public void onMenuClick(int position) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fromOther", path);
        intent.putExtra("fromOtherPosition", position);
        startActivity(intent);
        // finish keeps this chooser off the back stack once a tool is picked.
        finish();
    }
}
