/*
 * A Robolectric shadow of PrintManager that records the job name and document adapter passed to
 * print in static fields and returns null instead of a PrintJob. reset clears both between tests.
 */
package com.sollemex.www.sollemex;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The device's print service, which the host here lacks: it takes the print job's document, as
 * the system print dialog would, for the test to write out.
 */
@Implements(PrintManager.class)
public class PrintSpooler {

    /**
     * The fields are static, so a test reads the last job without holding the shadow. Both stay
     * null until print runs.
     */
    static String jobName;
    static PrintDocumentAdapter document;

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        jobName = printJobName;
        document = documentAdapter;
        return null;
    }

    @Resetter
    public static void reset() {
        jobName = null;
        document = null;
    }
}
