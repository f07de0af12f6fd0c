package com.github.barteksc.pdfviewer.listener;

import com.github.barteksc.pdfviewer.h.b;

/**
 * Stand-in for the PDF viewer library's error listener (not served by any registry): told why a
 * document could not be shown. It is the library's b under its full name.
 */
public interface OnErrorListener extends b {

    void onError(Throwable t);

    @Override
    default void i(Throwable t) {
        onError(t);
    }
}
