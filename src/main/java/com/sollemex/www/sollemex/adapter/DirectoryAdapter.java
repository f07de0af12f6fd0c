/*
 * Shows a directory listing in a RecyclerView: each File in the array becomes a card with an icon,
 * a name, a size in kilobytes and a last-modified time, colored for light or dark mode. Colors are
 * read from resources once in the constructor and reused on every bind. setFiles swaps the array
 * but does not notify the RecyclerView, so the caller must do that for the list to redraw. Times
 * are measured against referenceTime, so entries modified within three minutes of that moment read
 * as recent instead of showing a date.
 */
package com.sollemex.www.sollemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.sollemex.www.sollemex.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.DirectoryViewHolder> {

    /**
     * Moment in milliseconds since the epoch that modification times are measured against. It is
     * set once in the constructor, so it does not advance while the list is shown.
     */
    long referenceTime;
    Context context;
    File[] files;
    Boolean darkMode;
    /**
     * These are resolved once in the constructor, so each bind only assigns ints instead of
     * looking up resources.
     */
    int whiteColor , lightGreyColor , greyColor,blackColor,darkCardColor;
    public DirectoryAdapter(File[] files , long referenceTime, Context context , Boolean darkmode) {
        this.files = files;
        this.context = context;
        this.referenceTime = referenceTime;
        this.darkMode =darkmode;
        greyColor = context.getResources().getColor(R.color.grey);
        blackColor= context.getResources().getColor(R.color.black);
        darkCardColor = context.getResources().getColor(R.color.darkModeCard);
        whiteColor = context.getResources().getColor(R.color.white);
        lightGreyColor = context.getResources().getColor(R.color.lightgrey);
    }

    /**
     * Replaces the array that getItemCount and onBindViewHolder read from, without notifying the
     * RecyclerView of the change.
     */
    public void setFiles(File[] currentFiles)
    {
        this.files=null;
        this.files = currentFiles;
    }
    @Override
    public int getItemCount() {
        return files.length;
    }
    @Override
    public void onBindViewHolder(DirectoryViewHolder directoryViewHolder, int i) {
        Date lastModDate;
        File file = files[i];
        // A recycled row may still wait for an earlier row's image, which would cover this row's icon.
        Picasso.get().cancelRequest(directoryViewHolder.iconView);
        // Both branches set every color on each bind, because a recycled card keeps the colors its
        // last row gave it. The date color set here may be overridden below for recent entries.
        if(darkMode)
        {
            directoryViewHolder.card.setCardBackgroundColor(darkCardColor);
            directoryViewHolder.nameText.setTextColor(whiteColor);
            directoryViewHolder.sizeText.setTextColor(lightGreyColor);
            directoryViewHolder.dateText.setTextColor(lightGreyColor);
        }
        else {
            directoryViewHolder.card.setCardBackgroundColor(whiteColor);
            directoryViewHolder.nameText.setTextColor(blackColor);
            directoryViewHolder.sizeText.setTextColor(greyColor);
            directoryViewHolder.dateText.setTextColor(greyColor);
        }
        // Directories get the folder icon and an empty size text, which also clears a size left
        // behind by a recycled file row.
        if(file.isDirectory())
        {
            directoryViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.folder_icon));
            directoryViewHolder.nameText.setText(file.getName());
            directoryViewHolder.sizeText.setText("");
            lastModDate = new Date(file.lastModified());
            long lastModTime = lastModDate.getTime();
            long diff = referenceTime - lastModTime;
            // 3*1000*60 is 180000 ms, three minutes. A folder changed 2 minutes before
            // referenceTime gives a diff of 120000, so it reads as recently, in pdfblue. One
            // changed 10 minutes before gives 600000 and shows a short date and time. A time later
            // than referenceTime gives a negative diff and also counts as recent.
            if(diff<=3*1000*60)
            {
                directoryViewHolder.dateText.setText(context.getResources().getString(R.string.recently));
                directoryViewHolder.dateText.setTextColor(context.getResources().getColor(R.color.pdfblue));
            }
            else {
                // Short date and short time in the device's default locale.
                DateFormat dateFormat = DateFormat.getDateTimeInstance(
                        DateFormat.SHORT, DateFormat.SHORT);
                String finalDateString = dateFormat.format(lastModDate);
                directoryViewHolder.dateText.setText(finalDateString);
            }
        }
        else {
            String name = file.getName();
            // Suffix checks ignore case, as the listing does, so every listed file gets an icon.
            // The first match wins.
            String lowerName = name.toLowerCase();
            if (lowerName.endsWith(".pdf")) {
                directoryViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.pdf_icon));
            }
            else
            if (lowerName.endsWith(".doc")) {
                directoryViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.doc_icon));
            }
            else
            if (lowerName.endsWith(".jpg") || lowerName.endsWith(".png") || lowerName.endsWith(".jpeg")) {
                // Images get a thumbnail of the file itself, scaled by Picasso to fill the icon
                // view with a center crop. The load finishes later, which is why the cancelRequest
                // at the top of the method matters.
                RequestCreator requestCreator = Picasso.get().load(file);
                requestCreator.fit();
                requestCreator.centerCrop();
                requestCreator.into(directoryViewHolder.iconView);
            }
            else
            if (lowerName.endsWith(".txt")) {
                directoryViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.text_icon));
            }
            directoryViewHolder.nameText.setText(name);
            // Integer division rounds down to whole kilobytes: 1500 bytes shows 1 kb, and anything
            // under 1024 bytes shows 0 kb.
            long sizeInLong = file.length() / 1024;
            int size = Integer.parseInt(String.valueOf(sizeInLong));
            directoryViewHolder.sizeText.setText(size + " kb");
            lastModDate = new Date(file.lastModified());
            long lastModTime = lastModDate.getTime();
            long diff = referenceTime - lastModTime;
            // Same three-minute rule as for directories.
            if(diff<=3*1000*60)
            {
                directoryViewHolder.dateText.setText(context.getResources().getString(R.string.recently));
                directoryViewHolder.dateText.setTextColor(context.getResources().getColor(R.color.pdfblue));
            }
            else {
                DateFormat dateFormat = DateFormat.getDateTimeInstance(
                        DateFormat.SHORT, DateFormat.SHORT);
                String finalDateString = dateFormat.format(lastModDate);
                directoryViewHolder.dateText.setText(finalDateString);
            }
        }
    }
    @Override
    public DirectoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot set to false lets the card take its layout params
        // from the RecyclerView, which attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.direcotory_item_layout, viewGroup, false);
        return new DirectoryViewHolder(view);
    }
    /**
     * Looks up the card's child views once per inflated layout, so binds can skip findViewById.
     */
    public class DirectoryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, dateText, sizeText;
        public CardView card ;
        public ImageView iconView;

        public DirectoryViewHolder(View view) {
            super(view);
            card=view.findViewById(R.id.mainCard);
            nameText = view.findViewById(R.id.filename);
            sizeText = view.findViewById(R.id.filesize);
            dateText = view.findViewById(R.id.fildedate);
            iconView = view.findViewById(R.id.icon);
        }
    }
}
