/*
 * Builds its five TextView faces in the constructor and keeps one selected level. Every selection,
 * whether by tap or by code, goes through setSelectedSmile, which repaints all faces and then
 * calls the listener.
 */
package com.sollemex.www.sollemex.Smileratings;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollemex.www.sollemex.R;

/**
 * Five faces in a row, from the saddest (level 0) to the happiest (level 4). A tap on a face, or
 * setSelectedSmile, selects it and tells the listener.
 */
public class SmileRating extends LinearLayout {

    public interface OnSmileySelectionListener {
        void onSmileySelected(int level, boolean reselected);
    }

    /**
     * The index in this array is the level that the face stands for.
     */
    private static final String[] FACES = {":'(", ":(", ":|", ":)", ":D"};

    private final TextView[] faces = new TextView[FACES.length];
    /**
     * -1 means nothing is selected, so all faces start grey.
     */
    private int selectedLevel = -1;
    private OnSmileySelectionListener listener;

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < FACES.length; i++) {
            // Final copy of i for the click listener.
            final int level = i;
            faces[i] = new TextView(context);
            faces[i].setText(FACES[i]);
            faces[i].setTextSize(28);
            faces[i].setGravity(Gravity.CENTER);
            faces[i].setPadding(16, 16, 16, 16);
            faces[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedSmile(level);
                }
            });
            addView(faces[i]);
        }
        showSelection();
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener listener) {
        this.listener = listener;
    }

    /**
     * No range check: a level outside 0 to 4 highlights no face but still reaches the listener.
     * reselected is true when the same level is set again; for example, tapping face 3 twice
     * reports (3, false) and then (3, true).
     */
    public void setSelectedSmile(int level) {
        boolean reselected = level == selectedLevel;
        selectedLevel = level;
        showSelection();
        if (listener != null) {
            listener.onSmileySelected(level, reselected);
        }
    }

    private void showSelection() {
        for (int i = 0; i < faces.length; i++) {
            boolean selected = i == selectedLevel;
            faces[i].setTextColor(getResources().getColor(selected ? R.color.orange : R.color.grey));
            faces[i].setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
