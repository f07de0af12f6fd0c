/*
 * Drives a reorderable list of images, where each row shows a Glide-loaded picture, a name and a
 * drag handle. The constructor copies AppState.pdfUris and AppState.fileNames into local lists.
 * Every dismiss or move is then applied at the same index to both the local lists and those
 * AppState lists, which keeps row i aligned across all four. A touch on the handle starts a drag
 * through the OnStartDragListener, and the results come back through onItemMove and onItemDismiss.
 */
package com.sollemex.www.sollemex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sollemex.www.sollemex.AppState;
import com.sollemex.www.sollemex.R;
import com.sollemex.www.sollemex.helper.ItemTouchHelperAdapter;
import com.sollemex.www.sollemex.helper.ItemTouchViewHolder;
import com.sollemex.www.sollemex.helper.OnStartDragListener;

import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter  extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * Parallel with names: the Uri and the name at the same index describe one row.
     */
    private List<Uri> imageUris = new ArrayList<>();
    List<String> names = new ArrayList<>();
    Context context;
    Boolean darkMode;
    private OnStartDragListener dragStartListener;

    public ImageListAdapter(final Context context, OnStartDragListener dragListener, Boolean darkmode) {
        dragStartListener = dragListener;
        imageUris.clear();
        this.context = context;
        // A copy is taken here, so later additions to the AppState lists only show up in a newly
        // built adapter.
        imageUris.addAll(AppState.pdfUris);
        names.addAll(AppState.fileNames);
        this.darkMode = darkmode;
    }

    @Override
    public int getItemCount() {
        return imageUris.size();
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int i) {
        // Glide loads the image asynchronously and replaces whatever picture a recycled holder was
        // showing.
        Glide.with(context).load(imageUris.get(i)).into(holder.imageView);
        holder.nameView.setText(names.get(i));
        // Both branches set the background and the text color, so a recycled row never keeps the
        // other mode's look.
        if(darkMode)
        {
            holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.darkModeCard));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        }
        else {
            holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
        }
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The drag begins as soon as the finger goes down on the handle, with no long
                // press needed. Returning false leaves the event unconsumed.
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    dragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This gets called on construction of the view.
        // Inflate our layout and use ViewHolder pattern.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_list, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onItemDismiss(int positionRemoved) {
        imageUris.remove(positionRemoved);
        names.remove(positionRemoved);
        AppState.pdfUris.remove(positionRemoved);
        AppState.fileNames.remove(positionRemoved);
        notifyItemRemoved(positionRemoved);
    }

    /**
     * A remove followed by an add at the target index moves one item. With [A, B, C], moving 0 to
     * 2 removes A, leaving [B, C], then inserts it at index 2, giving [B, C, A].
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // All four lists move the item together, as the view does, whatever the distance.
        imageUris.add(toPosition, imageUris.remove(fromPosition));
        names.add(toPosition, names.remove(fromPosition));
        AppState.pdfUris.add(toPosition, AppState.pdfUris.remove(fromPosition));
        AppState.fileNames.add(toPosition, AppState.fileNames.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Holds the row's name, picture, drag handle and background layout. It is static, so it keeps
     * no reference to the adapter.
     */
    public static class ImageViewHolder
            extends RecyclerView.ViewHolder
            implements ItemTouchViewHolder {

        TextView nameView;
        ImageView imageView;
        ImageView handleView;
        RelativeLayout itemLayout;

        public ImageViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            imageView = itemView.findViewById(R.id.image);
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
