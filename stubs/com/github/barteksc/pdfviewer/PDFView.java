package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;

import java.io.File;

/**
 * Stand-in for the PDF viewer library's view (not served by any registry): shows every page of a
 * PDF, drawn by android.graphics.pdf.PdfRenderer, one under the other in a scrolling column.
 */
public class PDFView extends ScrollView {

    private final LinearLayout pages;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The settings of one load, taken as the library's callers name them. */
    public class Configurator {
        private final File file;
        private OnErrorListener errorListener;
        private String password;
        private int defaultPage = 0;
        private int spacingDp = 0;

        Configurator(File file) {
            this.file = file;
        }

        /** Swipe, horizontal paging, double tap, annotations and antialiasing: this stand-in has fixed behaviour. */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enableAnnotationRendering) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enableAntialiasing) {
            return this;
        }

        /** The page shown first, from 0. */
        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /** A scroll handle; this stand-in scrolls without one. */
        public Configurator scrollHandle(View scrollHandle) {
            return this;
        }

        /** Space between the pages, in dp. */
        public Configurator spacing(int spacing) {
            spacingDp = spacing;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            errorListener = listener;
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        /** Opens the document and shows its pages; any failure goes to the error listener. */
        public void load() {
            pages.removeAllViews();
            // A password reaches the renderer only from SDK 35 on, where LoadParams exists; below
            // that this stub ignores it, while the library passes the password to its own PDF
            // engine on every version.
            try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer renderer = password != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
                         ? new PdfRenderer(descriptor, new LoadParams.Builder().setPassword(password).build())
                         : new PdfRenderer(descriptor)) {
                int width = getResources().getDisplayMetrics().widthPixels;
                int spacing = Math.round(spacingDp * getResources().getDisplayMetrics().density);
                // Every page is drawn here at once, at screen width, on the calling thread; the
                // library loads the document in the background and renders pages as they come into
                // view.
                for (int index = 0; index < renderer.getPageCount(); index++) {
                    try (PdfRenderer.Page page = renderer.openPage(index)) {
                        int height = Math.max(1, width * page.getHeight() / page.getWidth());
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(Color.WHITE);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        ImageView image = new ImageView(getContext());
                        image.setImageBitmap(bitmap);
                        image.setAdjustViewBounds(true);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.bottomMargin = spacing;
                        pages.addView(image, params);
                    }
                }
                final int first = Math.min(defaultPage, pages.getChildCount() - 1);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (first >= 0) {
                            scrollTo(0, pages.getChildAt(first).getTop());
                        }
                    }
                });
            } catch (Throwable t) {
                if (errorListener != null) {
                    errorListener.onError(t);
                }
            }
        }
    }
}
