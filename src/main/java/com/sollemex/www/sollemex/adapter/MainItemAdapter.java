/*
 * Lists the names in AppState.pdfNames as reorderable, removable rows, each with a drag handle.
 * The displayed names are copied in the constructor. Moves and removals are then mirrored at the
 * same indexes into AppState.pdfNames and AppState.pdfPaths, which keeps each path paired with its
 * name as long as both AppState lists start out aligned. Touching a row's handle asks the
 * OnStartDragListener to begin the drag.
 */
package com.sollemex.www.sollemex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sollemex.www.sollemex.AppState;
import com.sollemex.www.sollemex.R;
import com.sollemex.www.sollemex.helper.ItemTouchHelperAdapter;
import com.sollemex.www.sollemex.helper.ItemTouchViewHolder;
import com.sollemex.www.sollemex.helper.OnStartDragListener;

import java.util.ArrayList;

/**
 * Adapter for a list of items that supports reordering with drag & drop.
 */
public class MainItemAdapter
        extends RecyclerView.Adapter<MainItemAdapter.MainItemViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * Copy of AppState.pdfNames taken when the adapter is built; rows are drawn from this list.
     */
    private ArrayList<String> items = new ArrayList<>();
    Context context;
    private OnStartDragListener dragStartListener;
    boolean darkMode;
    public MainItemAdapter(final Context context, boolean darkmode, OnStartDragListener dragListener) {
        dragStartListener = dragListener;
        items.clear();
        this.context = context;
        this.darkMode = darkmode;
        items.addAll(AppState.pdfNames);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final MainItemViewHolder holder, int i) {
        holder.textView.setText(items.get(i));
        // Dark mode sets a dark card and white text. Light mode sets only the white background and
        // keeps the text color from the layout.
        if(darkMode)
        {
            holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.darkModeCard));
            holder.textView.setTextColor(context.getResources().getColor(R.color.white));
        }
        else{
            holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // Start a drag whenever the handle view it touched
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the ACTION_DOWN of a touch starts the drag. Returning false passes the
                // event on to the view's own handling.
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    dragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public MainItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This gets called on construction of the view.
        // Inflate our layout and use ViewHolder pattern.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main, parent, false);
        return new MainItemViewHolder(v);
    }

    @Override
    public void onItemDismiss(int positionRemoved) {
        items.remove(positionRemoved);
        AppState.pdfPaths.remove(positionRemoved);
        AppState.pdfNames.remove(positionRemoved);
        notifyItemRemoved(positionRemoved);
    }

    /**
     * With items [a, b, c, d], moving 3 to 1 removes d, leaving [a, b, c], then inserts it at 1,
     * giving [a, d, b, c]. The same steps are applied to pdfPaths and pdfNames.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The names and paths are moved together so each path stays paired with its displayed
        // name.
        items.add(toPosition, items.remove(fromPosition));
        AppState.pdfPaths.add(toPosition, AppState.pdfPaths.remove(fromPosition));
        AppState.pdfNames.add(toPosition, AppState.pdfNames.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Holds the row's text, drag handle and background layout, looked up once per inflated view.
     */
    public static class MainItemViewHolder
            extends RecyclerView.ViewHolder
            implements ItemTouchViewHolder {


        public TextView textView;
        public ImageView handleView;
        public RelativeLayout itemLayout;

        public MainItemViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
            handleView = itemView.findViewById(R.id.handle);
            itemLayout = itemView.findViewById(R.id.item);
        }
        @Override
        public void onItemClear() {
            // Not used.
        }

        @Override
        public void onItemSelected() {
            // Not used.
        }
    }
}
