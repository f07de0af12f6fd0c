package com.github.barteksc.pdfviewer.h;

public interface b {
    /**
     * Single abstract method, so a lambda taking a Throwable can implement it.
     */
    void i(Throwable t);
}
