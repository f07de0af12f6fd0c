/*
 * Shows page thumbnails from AppState.thumbnails in a list the user reorders by dragging a page
 * image. Each move or removal is applied to both the local copy and AppState.thumbnails, so the
 * shared list holds the pages in on-screen order. A touch down on a page image asks the
 * OnStartDragListener to start the drag, and the view holders change their own background when
 * selected and cleared.
 */
package com.sollemex.www.sollemex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sollemex.www.sollemex.AppState;
import com.sollemex.www.sollemex.R;
import com.sollemex.www.sollemex.helper.ItemTouchHelperAdapter;
import com.sollemex.www.sollemex.helper.ItemTouchViewHolder;
import com.sollemex.www.sollemex.helper.OnStartDragListener;

import java.util.ArrayList;
import java.util.List;

public class RearrangeAdapter extends RecyclerView.Adapter<RearrangeAdapter.RearrangeViewHolder> implements ItemTouchHelperAdapter {
    /**
     * Copy of AppState.thumbnails made in the constructor. onItemMove and onItemDismiss keep it
     * the same size and order as that list.
     */
    List<Bitmap> pages = new ArrayList<>();
    Context context;
    private OnStartDragListener dragStartListener;

    public RearrangeAdapter(Context context , OnStartDragListener dragListener) {

        dragStartListener = dragListener;
        pages.clear();
        this.context = context;
        pages.addAll(AppState.thumbnails);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final RearrangeViewHolder holder, int i) {
        holder.pageImage.setImageBitmap(pages.get(i));
        // Zero-based position at bind time.
        holder.indexText.setText(""+i);
        // The whole page image acts as the drag handle. The drag starts on ACTION_DOWN, and
        // returning false passes the event on.
        holder.pageImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    dragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public RearrangeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rearrange_item_list, viewGroup, false);
        return new RearrangeViewHolder(view , context);
    }


    @Override
    public void onItemDismiss(int position) {
        pages.remove(position);
        AppState.thumbnails.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Moving 2 to 0 in [p0, p1, p2] removes p2, leaving [p0, p1], then inserts it at 0, giving
     * [p2, p0, p1].
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The page is moved in both places, so the order in AppState.thumbnails follows the
        // on-screen order.
        pages.add(toPosition, pages.remove(fromPosition));
        AppState.thumbnails.add(toPosition, AppState.thumbnails.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        // Debug log of each move's from and to positions.
        Log.d("jamie log , from -> "+ fromPosition   , "   to  -> "+ toPosition);
        return true;
    }

    /**
     * Keeps its own Context so it can resolve the highlight color. onItemSelected tints the row
     * transparent blue, and onItemClear sets it back to white.
     */
    public static class RearrangeViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        TextView indexText;
        ImageView pageImage;
        Context context;
        public RearrangeViewHolder(View itemView , Context context) {
            super(itemView);
            indexText = itemView.findViewById(R.id.index);
            pageImage = itemView.findViewById(R.id.picture);
            this.context = context;
        }
        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(context.getResources().getColor(R.color.transparenblue));
        }
    }

}
