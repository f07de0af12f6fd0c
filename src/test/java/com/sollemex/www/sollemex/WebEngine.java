/*
 * Replaces WebView printing for the test host. The adapter lays out a single page and writes an
 * iText PDF whose only paragraph is the URL last loaded into the view, so code that prints a page
 * to PDF can be checked end to end.
 */
package com.sollemex.www.sollemex;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.webkit.WebView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;

/**
 * The device's web engine, which the host here lacks, as far as printing goes: the loaded page
 * prints as one PDF page that reads its URL.
 */
@Implements(WebView.class)
public class WebEngine extends ShadowWebView {

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        // The document name is ignored; both overloads return the same kind of adapter.
        return createPrintDocumentAdapter();
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter() {
        // Read once, when the adapter is created, so a later load does not change what gets
        // written.
        final String url = getLastLoadedUrl();
        return new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal signal, LayoutResultCallback callback, Bundle extras) {
                // true marks the layout as changed; the info sets no page count.
                callback.onLayoutFinished(new PrintDocumentInfo.Builder("page").build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal signal, WriteResultCallback callback) {
                try {
                    Document page = new Document();
                    PdfWriter.getInstance(page, new FileOutputStream(destination.getFileDescriptor()));
                    page.open();
                    page.add(new Paragraph(url));
                    page.close();
                    // The requested ranges are ignored: the whole one-page document is always
                    // written and reported as ALL_PAGES.
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (Exception e) {
                    callback.onWriteFailed(e.toString());
                }
            }
        };
    }
}
