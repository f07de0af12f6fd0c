/*
 * Reuses the about screen, with the file's name as the title and its whole UTF-8 content as the
 * text.
 */
package com.sollemex.www.sollemex;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Shows the text file named by the "path" extra, as the output directory's "open" on a .txt file.
 */
public class Text_editor_outputDir extends AboutUs_Activity {

    @Override
    protected String title() {
        return new File(getIntent().getStringExtra("path")).getName();
    }

    @Override
    protected String text() throws Exception {
        // A read failure propagates to onCreate, which shows the failure popup.
        return FileUtils.readFileToString(new File(getIntent().getStringExtra("path")), StandardCharsets.UTF_8);
    }
}
