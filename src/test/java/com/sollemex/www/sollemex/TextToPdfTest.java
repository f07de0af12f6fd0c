/*
 * Exercises the text-to-PDF editor: each test reaches it by clicking the home screen's card and
 * types into its KnifeText. It then checks either the PDF written to the downloads folder, read
 * back with iText, or the formatting and undo history. The dialog, snackbar and next-screen
 * helpers and the downloads folder come from AppTestCase.
 */
package com.sollemex.www.sollemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.sollemex.www.sollemex.PDF_OPRATIONS.Text_to_Pdf;
import com.sollemex.www.sollemex.knife.KnifeText;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class TextToPdfTest extends AppTestCase {

    Text_to_Pdf screen;
    KnifeText editor;

    @Before
    public void openEditor() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.texttopdf).performClick();
        screen = follow(home, Text_to_Pdf.class).get();
        editor = screen.findViewById(R.id.knife);
    }

    private void select(String text) {
        // Selects the first occurrence; for "strong" in "Hello strong world" that is 6 to 12.
        // Absent text gives -1, and setSelection then throws.
        int start = editor.getText().toString().indexOf(text);
        editor.setSelection(start, start + text.length());
    }

    private void link(String url) {
        // Opens the link dialog, types the URL and confirms it; the latest alert dialog is the one
        // this click just opened, and idle() is called before the caller checks the result.
        screen.findViewById(R.id.link).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit)).setText(url);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Each piece of text on the page with its font, as "text@font" lines. */
    private static String fonts(PdfReader reader) throws Exception {
        // Lists page 1 only; each line ends with the font's PostScript name, as in
        // "strong@Helvetica-Bold".
        final StringBuilder runs = new StringBuilder();
        new PdfReaderContentParser(reader).processContent(1, new RenderListener() {
            public void renderText(TextRenderInfo info) {
                runs.append(info.getText()).append('@').append(info.getFont().getPostscriptFontName()).append('\n');
            }

            public void beginTextBlock() {
            }

            public void endTextBlock() {
            }

            public void renderImage(ImageRenderInfo info) {
            }
        });
        return runs.toString();
    }

    @Test
    public void theFormattedTextBecomesALetterSizePdf() throws Exception {
        // Sharing while the editor is empty must show the blank-file snackbar rather than the name
        // dialog.
        shadowOf(screen).clickMenuItem(R.id.share);
        assertEquals(screen.getString(R.string.file_not_blank_error), snackbar(screen));
        editor.setText("Hello strong world\nSee the site");
        select("strong");
        screen.findViewById(R.id.bold).performClick();
        select("site");
        link("https://example.com/");

        shadowOf(screen).clickMenuItem(R.id.share);
        Dialog name = dialog();
        // A blank name is refused with an error on the field and the dialog stays open, so the
        // same dialog is filled in again.
        fill(name, R.id.url, "");
        assertEquals(screen.getString(R.string.should_not_blank), error(name, R.id.url).toString());
        fill(name, R.id.url, "notes");
        PdfReader pdf = new PdfReader(new File(downloads, "notes.pdf").getAbsolutePath());
        // Letter is 612 points wide against about 595 for A4, so a 0.1 tolerance tells them apart.
        assertEquals(PageSize.LETTER.getWidth(), pdf.getPageSize(1).getWidth(), 0.1);
        String runs = fonts(pdf);
        // The trailing newline pins the whole font name, so "Helvetica" cannot match a run set in
        // "Helvetica-Bold".
        assertTrue(runs, runs.contains("Hello@Helvetica\n"));
        assertTrue(runs, runs.contains("strong@Helvetica-Bold\n"));
        assertTrue(runs, runs.contains("site@Helvetica\n"));
        // The page's first annotation is the link; its action dictionary /A carries the target
        // under /URI.
        PdfDictionary link = pdf.getPageN(1).getAsArray(PdfName.ANNOTS).getAsDict(0);
        assertEquals("https://example.com/", link.getAsDict(PdfName.A).getAsString(PdfName.URI).toString());
        assertEquals(".Output_Directory_Activity", nextScreen(screen));
    }

    @Test
    public void aFailedConversionShowsTheFailurePopup() throws Exception {
        editor.setText("Hello");
        shadowOf(screen).clickMenuItem(R.id.share);
        // Removing the folder after the name dialog is up, but before the name is given, makes the
        // write fail.
        FileUtils.deleteDirectory(downloads);
        fill(dialog(), R.id.url, "notes");
        assertEquals(".FaileTask_popup", nextScreen(screen));
    }

    @Test
    public void formatButtonsToggleAndEditsUndoAndRedo() {
        editor.setText("one two");
        select("two");
        screen.findViewById(R.id.bold).performClick();
        assertTrue(editor.contains(1));
        screen.findViewById(R.id.bold).performClick();
        assertFalse(editor.contains(1));
        screen.findViewById(R.id.quote).performClick();
        screen.findViewById(R.id.underline).performClick();
        // Quote wraps the whole paragraph, while underline covers only the selected "two"; the
        // pattern allows attributes on <p> and trailing whitespace.
        assertTrue(editor.toHtml(), editor.toHtml().matches("<blockquote><p[^>]*>one <u>two</u></p>\\s*</blockquote>\\s*"));

        screen.findViewById(R.id.clear).performClick();
        assertFalse(editor.contains(3) || editor.contains(6));
        // Edits so far: bold on, bold off, quote, underline, clear. Undo brings back the state
        // before clear, with its <u>.
        shadowOf(screen).clickMenuItem(R.id.undo);
        assertTrue(editor.toHtml().contains("<u>two</u>"));
        shadowOf(screen).clickMenuItem(R.id.redo);
        assertFalse(editor.toHtml().contains("<u>"));
        // After the redo, three undos step back over clear, underline and quote, which leaves the
        // plain paragraph, since bold was both added and removed.
        shadowOf(screen).clickMenuItem(R.id.undo);
        shadowOf(screen).clickMenuItem(R.id.undo);
        shadowOf(screen).clickMenuItem(R.id.undo);
        assertTrue(editor.toHtml(), editor.toHtml().matches("<p[^>]*>one two</p>\\s*"));
        // Plain typing is undoable too: undo drops the appended "!".
        editor.getText().append("!");
        shadowOf(screen).clickMenuItem(R.id.undo);
        assertEquals("one two", editor.getText().toString());
    }
}
