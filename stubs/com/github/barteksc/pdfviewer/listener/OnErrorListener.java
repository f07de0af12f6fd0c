package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for the PDF viewer library's error listener (not served by any registry): told why a
 * document could not be shown.
 */
public interface OnErrorListener {
    /**
     * Single abstract method, so a lambda taking a Throwable can implement it.
     */
    void onError(Throwable t);
}
