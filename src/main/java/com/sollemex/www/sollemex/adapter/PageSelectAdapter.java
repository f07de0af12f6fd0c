/*
 * Shows page thumbnails from AppState.thumbnails as a selectable list, where tapping a page
 * toggles its zero-based position in the shared AppState.positions list. Selection lives only in
 * AppState.positions, kept in tap order, and each bind redraws a row from that list. Selected
 * pages are marked orange in dark mode or pdfblue in light mode, each with a rounded blue border.
 */
package com.sollemex.www.sollemex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sollemex.www.sollemex.AppState;
import com.sollemex.www.sollemex.R;

import java.util.ArrayList;
import java.util.List;

public class PageSelectAdapter extends RecyclerView.Adapter<PageSelectAdapter.PageSelectViewHolder> {
    /**
     * Copy of AppState.thumbnails taken in the constructor. An index in this list is the page
     * position recorded when a page is selected.
     */
    List<Bitmap> pages = new ArrayList<>();
    Context context;
    Boolean darkMode;

    public PageSelectAdapter(Context context, Boolean darkmode) {

        pages.clear();
        this.context = context;
        pages.addAll(AppState.thumbnails);
        this.darkMode = darkmode;
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final PageSelectViewHolder holder, final int position) {
        holder.pageImage.setImageBitmap(pages.get(position));
        // The label is the zero-based position, so the first page shows 0.
        holder.indexText.setText("" + position);
        // A recycled holder may show another page's state, so the look follows this page's.
        boolean selected = AppState.positions.contains(position);
        if(darkMode)
        {
            holder.backgroundLayout.setBackgroundColor(context.getResources().getColor(selected ? R.color.orange : R.color.darkModeCard));
        }
        else {
            holder.backgroundLayout.setBackgroundColor(context.getResources().getColor(selected ? R.color.pdfblue : R.color.grey));
        }
        // Null removes the border drawable from unselected rows.
        holder.mainLayout.setBackground(selected ? ContextCompat.getDrawable(context, R.drawable.rounded_border_blue_relative) : null);
        holder.pageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was bound.
                if (AppState.positions.contains(position)) {
                    // indexOf finds the Integer by equality, and remove(int) then deletes at that
                    // index. Calling remove with the int position itself would remove by index,
                    // not by value: deselecting page 5 from [2, 5] would then ask for index 5 and
                    // throw.
                    int ind = AppState.positions.indexOf(position);
                    AppState.positions.remove(ind);
                    if(darkMode)
                    {
                        holder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.darkModeCard));
                    }
                    else {
                        holder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.grey));
                    }
                    holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                } else {
                    // Appending keeps selections in the order the pages were tapped: tapping 4
                    // then 1 gives [4, 1].
                    AppState.positions.add(position);
                    if(darkMode)
                    {
                        holder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
                    }
                    else {
                        holder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.pdfblue));
                    }
                    holder.mainLayout.setBackground
                            (ContextCompat.getDrawable(context, R.drawable.rounded_border_blue_relative));
                }
            }
        });
    }

    @Override
    public PageSelectViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rearrange_item_list, viewGroup, false);
        return new PageSelectViewHolder(view, context);
    }


    /**
     * Holds the index label, the thumbnail and the two layouts that show selection.
     */
    public static class PageSelectViewHolder extends RecyclerView.ViewHolder {
        TextView indexText;
        ImageView pageImage;
        LinearLayout backgroundLayout;
        RelativeLayout mainLayout;

        public PageSelectViewHolder(View itemView, Context context) {
            super(itemView);
            indexText = itemView.findViewById(R.id.index);
            pageImage = itemView.findViewById(R.id.picture);
            backgroundLayout = itemView.findViewById(R.id.background);
            mainLayout = itemView.findViewById(R.id.mainlayout);
        }
    }

}
