package com.asksira.bsimagepicker;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the BSImagePicker image picker library (not served by any registry).
 * A dialog that lists the device's images from MediaStore in a grid, has the host activity load
 * each thumbnail (ImageLoaderDelegate), and hands the pick back to the host: one image through
 * OnSingleImageSelectedListener, or, in multi-select mode, the chosen images through
 * OnMultiImageSelectedListener when Done is pressed. The library's camera and gallery tiles are
 * not part of this stand-in. Views are built in code.
 */
public class BSImagePicker extends DialogFragment {

    /** Multi-select result: the chosen images and the builder's tag. */
    public interface OnMultiImageSelectedListener {
        void onMultiImageSelected(List<Uri> uris, String tag);
    }

    /** Single-select result: the chosen image and the builder's tag. */
    public interface OnSingleImageSelectedListener {
        void onSingleImageSelected(Uri uri, String tag);
    }

    /** The host loads a thumbnail into the picker's image view. */
    public interface ImageLoaderDelegate {
        void loadImage(Uri uri, ImageView imageView);
    }

    /** Builder of the picker's settings. */
    public static class Builder {
        final Bundle args = new Bundle();

        /** The FileProvider authority serves camera captures, which this stand-in does not take. */
        public Builder(String providerAuthority) {
        }

        public BSImagePicker build() {
            BSImagePicker picker = new BSImagePicker();
            picker.setArguments(args);
            return picker;
        }

        /** Hides the camera tile, which this stand-in does not have. */
        public Builder hideCameraTile() {
            return this;
        }

        /** Hides the gallery tile, which this stand-in does not have. */
        public Builder hideGalleryTile() {
            return this;
        }

        public Builder isMultiSelect() {
            args.putBoolean("multi", true);
            return this;
        }

        public Builder setGridSpacing(int spacingPx) {
            args.putInt("spacing", spacingPx);
            return this;
        }

        public Builder setMaximumMultiSelectCount(int most) {
            args.putInt("most", most);
            return this;
        }

        public Builder setMinimumMultiSelectCount(int fewest) {
            args.putInt("fewest", fewest);
            return this;
        }

        public Builder setMultiSelectBarBgColor(int barColorRes) {
            args.putInt("barColor", barColorRes);
            return this;
        }

        public Builder setMultiSelectDoneTextColor(int doneColorRes) {
            args.putInt("doneColor", doneColorRes);
            return this;
        }

        public Builder setMultiSelectTextColor(int textColorRes) {
            args.putInt("textColor", textColorRes);
            return this;
        }

        public Builder setOverSelectTextColor(int overColorRes) {
            args.putInt("overColor", overColorRes);
            return this;
        }

        public Builder setPeekHeight(int peekHeightPx) {
            args.putInt("peek", peekHeightPx);
            return this;
        }

        public Builder setSpanCount(int columns) {
            args.putInt("columns", columns);
            return this;
        }

        public Builder setTag(String tag) {
            args.putString("tag", tag);
            return this;
        }
    }

    private final List<Uri> images = new ArrayList<>();
    private final List<Uri> chosen = new ArrayList<>();
    private TextView countText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final Activity host = getActivity();
        final boolean multi = args.getBoolean("multi");
        final String tag = args.getString("tag");
        loadImages();

        LinearLayout root = new LinearLayout(host);
        root.setOrientation(LinearLayout.VERTICAL);
        // In this stub, which is a plain DialogFragment, the peek height only sets the dialog's
        // minimum height (360 dp by default); in the library it is the collapsed height of its
        // bottom sheet.
        root.setMinimumHeight(args.getInt("peek", px(360)));

        LinearLayout bar = new LinearLayout(host);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(px(16), px(8), px(16), px(8));
        bar.setBackgroundColor(color(args, "barColor", Color.WHITE));
        countText = new TextView(host);
        countText.setTextColor(color(args, "textColor", Color.BLACK));
        countText.setTextSize(18);
        bar.addView(countText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (multi) {
            Button done = new Button(host);
            done.setText("Done");
            done.setTextColor(color(args, "doneColor", Color.BLUE));
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chosen.size() >= args.getInt("fewest", 1) && chosen.size() <= args.getInt("most", Integer.MAX_VALUE)) {
                        ((OnMultiImageSelectedListener) host).onMultiImageSelected(new ArrayList<>(chosen), tag);
                        dismiss();
                    }
                }
            });
            bar.addView(done);
        }
        root.addView(bar);

        final GridView grid = new GridView(host);
        grid.setNumColumns(args.getInt("columns", 3));
        grid.setHorizontalSpacing(args.getInt("spacing", 0));
        grid.setVerticalSpacing(args.getInt("spacing", 0));
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView cell = (ImageView) convertView;
                if (cell == null) {
                    cell = new ImageView(host);
                    cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px(110)));
                }
                cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.setPadding(4, 4, 4, 4);
                cell.setBackgroundColor(chosen.contains(images.get(position)) ? color(args, "doneColor", Color.BLUE) : Color.TRANSPARENT);
                ((ImageLoaderDelegate) host).loadImage(images.get(position), cell);
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri = images.get(position);
                if (!multi) {
                    ((OnSingleImageSelectedListener) host).onSingleImageSelected(uri, tag);
                    dismiss();
                    return;
                }
                if (!chosen.remove(uri)) {
                    chosen.add(uri);
                }
                showCount(args);
                ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        showCount(args);
        return root;
    }

    /** The device's images, newest first, as MediaStore content Uris. */
    private void loadImages() {
        images.clear();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            images.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
        }
        cursor.close();
    }

    /** "n selected" in multi-select mode, in the over-selection colour past the most allowed. */
    private void showCount(Bundle args) {
        if (!args.getBoolean("multi")) {
            countText.setText(images.isEmpty() ? "No images" : "Choose an image");
            return;
        }
        countText.setText(chosen.size() + " selected");
        boolean over = chosen.size() > args.getInt("most", Integer.MAX_VALUE);
        countText.setTextColor(over ? color(args, "overColor", Color.RED) : color(args, "textColor", Color.BLACK));
    }

    private int color(Bundle args, String key, int fallback) {
        return args.containsKey(key) ? ContextCompat.getColor(getActivity(), args.getInt(key)) : fallback;
    }

    private static int px(int dp) {
        return Utils.dp2px(dp);
    }
}
