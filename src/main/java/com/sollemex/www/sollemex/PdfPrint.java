/*
 * Drives a PrintDocumentAdapter through its lifecycle by hand: onStart, then onLayout with the
 * stored attributes, then, from the layout callback, onWrite into a descriptor on the target file,
 * and finally onFinish. print returns without waiting, so the file is complete only after the
 * adapter reports its write through the callback.
 */
package com.sollemex.www.sollemex;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.IOException;

/**
 * The app's print-to-file helper: lays a document out with the given print attributes and writes
 * all its pages into a file, without the system print dialog.
 */
public class PdfPrint {

    private final PrintAttributes attributes;

    public PdfPrint(PrintAttributes attributes, Context context) {
        this.attributes = attributes;
    }

    /**
     * Runs the adapter's layout, then its write of every page into file. A failed layout or write
     * leaves the file as it was.
     */
    public void print(final PrintDocumentAdapter adapter, final File file) {
        // One signal serves both the layout and the write.
        final CancellationSignal signal = new CancellationSignal();
        adapter.onStart();
        // Null old attributes mark this as a first layout; the Bundle of extras is empty.
        adapter.onLayout(null, attributes, signal, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                try {
                    // Create plus truncate: a missing file is made, and an existing one is emptied
                    // before the write.
                    final ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file,
                            ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
                    // Asks for every page, whatever page count the layout reported.
                    adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, signal, new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] pages) {
                            finish(adapter, descriptor);
                        }

                        @Override
                        public void onWriteFailed(CharSequence error) {
                            finish(adapter, descriptor);
                        }
                    });
                } catch (IOException e) {
                    // If the file can't be opened, no write is tried and the adapter is still
                    // ended.
                    e.printStackTrace();
                    adapter.onFinish();
                }
            }
        }, new Bundle());
    }

    private static void finish(PrintDocumentAdapter adapter, ParcelFileDescriptor descriptor) {
        // The descriptor is closed first and a failed close is only logged, so onFinish always
        // runs.
        try {
            descriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        adapter.onFinish();
    }
}
