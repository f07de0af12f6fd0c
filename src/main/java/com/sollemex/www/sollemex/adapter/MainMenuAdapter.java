/*
 * Builds the main menu of PDF tools from two fixed, parallel lists of titles and icons, and
 * reports each tap by position through OnMenuClickListener. The order of the adds in the
 * constructor defines the number a click sends. Inserting or reordering an entry therefore changes
 * which index each tool reports.
 */
package com.sollemex.www.sollemex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sollemex.www.sollemex.R;
import com.sollemex.www.sollemex.helper.OnMenuClickListener;

import java.util.ArrayList;

public class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.MenuViewHolder> {

    /**
     * titles and icons are parallel: the icon at index i belongs to the title at index i.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<Integer> icons = new ArrayList<>();
    Context context;
    OnMenuClickListener clickListener;
    boolean darkMode;

    public MainMenuAdapter(Context context, boolean darkMode, OnMenuClickListener clickListener) {

        this.context = context;
        this.darkMode = darkMode;
        this.clickListener = clickListener;
        titles.clear();
        icons.clear();
        // Fourteen entries, indexed from 0 (merge_pdf) to 13 (watermark); these indexes are what
        // onMenuClick receives.
        titles.add(context.getString(R.string.merge_pdf)); icons.add(R.mipmap.merge );
        titles.add(context.getString(R.string.split_pdf)); icons.add(R.mipmap.split);
        titles.add(context.getString(R.string.pdf_to_text)); icons.add(R.mipmap.pdftext);
        titles.add(context.getString(R.string.rearrangepages)); icons.add(R.mipmap.rearrange);
        titles.add(context.getString(R.string.pdf_to_image)); icons.add(R.mipmap.pic_extract);
        titles.add(context.getString(R.string.remove_password)); icons.add(R.mipmap.unlock);
        titles.add(context.getString(R.string.add_password)); icons.add(R.mipmap.lock);
        titles.add(context.getString(R.string.extract_pages)); icons.add(R.mipmap.extract_page);
        titles.add(context.getString(R.string.extract_images)); icons.add(R.mipmap.extract_image);
        titles.add(context.getString(R.string.delete_pages)); icons.add(R.mipmap.delete);
        titles.add(context.getString(R.string.rotate_pages)); icons.add(R.mipmap.rotate);
        titles.add(context.getString(R.string.reduce_size)); icons.add(R.mipmap.reduce);
        titles.add(context.getString(R.string.pdf_background)); icons.add(R.mipmap.backgroundpdf);
        titles.add(context.getString(R.string.watermark)); icons.add(R.mipmap.stamp);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final MenuViewHolder holder, final int i) {
        holder.titleView.setText(titles.get(i));
        // Glide loads the mipmap resource id into the icon view.
        Glide.with(context).load(icons.get(i)).into(holder.iconView);
        // Only dark mode sets a text color, and light mode keeps the color from the item layout.
        // darkMode never changes for the adapter's lifetime, so recycled rows cannot carry the
        // other mode's color.
        if(darkMode)
        {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }
        // The position is stored on the row view at bind time and read back on click, so a
        // recycled row reports the position it was last bound to.
        holder.rootView.setTag(i);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onMenuClick((Integer) holder.rootView.getTag());
            }
        });
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_selection,viewGroup,false);
        return new MenuViewHolder(view);
    }

    /**
     * Keeps the root view so the bound position can be tagged on it and the click listener
     * attached.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView iconView;
        View rootView;
        public MenuViewHolder(View view) {
            super(view);
            rootView =view;
            titleView = view.findViewById(R.id.textSelection);
            iconView = view.findViewById(R.id.iconSelction);
        }
    }
}
