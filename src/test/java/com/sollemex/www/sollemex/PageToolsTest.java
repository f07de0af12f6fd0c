/*
 * Robolectric tests for the page tools behind MainActivity's cards: split, delete, extract,
 * rotate, add and remove password, compress and extract images. Each test picks a file on a card,
 * answers the dialogs through AppTestCase's dialog and fill, and reads the output under downloads
 * with iText's PdfReader or the pages helper. pickByRange and range are the shared steps for cards
 * that offer a range. Repeated runs within one test expect a numbered name such as "_(1)" once the
 * plain name exists.
 */
package com.sollemex.www.sollemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioGroup;

import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PRStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class PageToolsTest extends AppTestCase {

    MainActivity home;

    @Before
    public void startHome() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Switches the dialog to its range option before the two range fields are filled.
     */
    private void range(Dialog dialog, String from, String to) {
        ((RadioGroup) dialog.findViewById(R.id.radioGroup)).check(R.id.radio_range);
        fill(dialog, R.id.range_to, from, R.id.range_from, to);
    }

    /** Picks the file on a card that first offers "by range" or "by selection", and takes "by range". */
    private void pickByRange(int cardId, File file) {
        pick(home, cardId, file);
        // Item 0 of the choice dialog is "by range"; idle() lets the page dialog appear before the
        // caller looks for it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
    }

    private String string(int id) {
        // Resolves the string against the home activity, so the assertions compare against the
        // text the app actually shows.
        return home.getResources().getString(id);
    }

    @Test
    public void splitAtAPageGivesTwoFilesAndARangeThree() throws Exception {
        File report = pdf("report.pdf", 5);
        pick(home, R.id.splite, report);
        // Splitting at page 2 of 5 gives pages 1–2 and 3–5 as two numbered files in a folder named
        // after the source.
        fill(dialog(), R.id.single_pagesNum, "2");
        File folder = new File(downloads, "report_Split");
        assertEquals("Page 1|Page 2", pages(new File(folder, "report(1)_Split.pdf"), null));
        assertEquals("Page 3|Page 4|Page 5", pages(new File(folder, "report(2)_Split.pdf"), null));
        assertEquals(".Output_Directory_Activity", nextScreen(home));

        pick(home, R.id.splite, report);
        // A 2–3 range makes three parts: the pages before it, the range itself and the pages after
        // it. The folder becomes report_Split_(1)_Split because report_Split already exists.
        range(dialog(), "2", "3");
        folder = new File(downloads, "report_Split_(1)_Split");
        assertEquals("Page 1", pages(new File(folder, "report(1)_Split.pdf"), null));
        assertEquals("Page 2|Page 3", pages(new File(folder, "report(2)_Split.pdf"), null));
        assertEquals("Page 4|Page 5", pages(new File(folder, "report(3)_Split.pdf"), null));
    }

    @Test
    public void deleteRangeKeepsTheOtherPages() throws Exception {
        pickByRange(R.id.delete_pages, pdf("report.pdf", 5));
        // Deleting pages 2–3 of 5 leaves 1, 4 and 5.
        range(dialog(), "2", "3");
        assertEquals("Page 1|Page 4|Page 5", pages(new File(downloads, "report_Deleted.pdf"), null));
        assertEquals(".Output_Directory_Activity", nextScreen(home));
    }

    @Test
    public void extractKeepsOnlyThePageOrRange() throws Exception {
        File report = pdf("report.pdf", 5);
        pickByRange(R.id.extract_pages, report);
        fill(dialog(), R.id.single_pagesNum, "4");
        assertEquals("Page 4", pages(new File(downloads, "report_Extracted.pdf"), null));

        pickByRange(R.id.extract_pages, report);
        // Extract accepts the whole 1–5 range, whereas delete rejects it as "Invalid range" (see
        // pageInputsAreCheckedBeforeAnythingIsWritten).
        range(dialog(), "1", "5");
        assertEquals("Page 1|Page 2|Page 3|Page 4|Page 5", pages(new File(downloads, "report_(1)_Extracted.pdf"), null));
    }

    @Test
    public void rotateTurnsOnePageARangeOrAllPagesByTheChosenRotation() throws Exception {
        File report = pdf("report.pdf", 4);
        pick(home, R.id.rotate, report);
        // With the default rotation, only page 2 turns, by 90 degrees; page 1 keeps rotation 0.
        fill(dialog(), R.id.single_pagesNum, "2");
        PdfReader rotated = new PdfReader(new File(downloads, "report_Rotated.pdf").getAbsolutePath());
        assertEquals(0, rotated.getPageRotation(1));
        assertEquals(90, rotated.getPageRotation(2));

        pick(home, R.id.rotate, report);
        ((RadioGroup) dialog().findViewById(R.id.radioGroupAlignment)).check(R.id.second);
        range(dialog(), "2", "3");
        rotated = new PdfReader(new File(downloads, "report_(1)_Rotated.pdf").getAbsolutePath());
        assertEquals(0, rotated.getPageRotation(1));
        assertEquals(180, rotated.getPageRotation(3));
        assertEquals(0, rotated.getPageRotation(4));

        pick(home, R.id.rotate, report);
        Dialog dialog = dialog();
        RadioGroup alignment = dialog.findViewById(R.id.radioGroupAlignment);
        // The third alignment option gives 270 degrees, and the third selection option covers all
        // pages. fill(dialog) with no fields only confirms.
        alignment.check(alignment.getChildAt(2).getId());
        RadioGroup selection = dialog.findViewById(R.id.radioGroup);
        selection.check(selection.getChildAt(2).getId());
        fill(dialog);
        rotated = new PdfReader(new File(downloads, "report_(2)_Rotated.pdf").getAbsolutePath());
        for (int page = 1; page <= 4; page++) {
            assertEquals(270, rotated.getPageRotation(page));
        }
    }

    @Test
    public void addPasswordWritesACopyThatOpensOnlyWithIt() throws Exception {
        pick(home, R.id.lock, pdf("report.pdf", 2));
        Dialog dialog = dialog();
        // Mismatched entries put the error on the confirm field, and no file is written until it
        // matches.
        fill(dialog, R.id.pass, "secret", R.id.conPass, "other");
        assertEquals("Should be same", error(dialog, R.id.conPass).toString());
        fill(dialog, R.id.conPass, "secret");
        File locked = new File(downloads, "report_Encrypted.pdf");
        try {
            // Opening the encrypted copy without a password must throw BadPasswordException.
            new PdfReader(locked.getAbsolutePath());
            fail("opened without the password");
        } catch (BadPasswordException expected) {
        }
        assertEquals("Page 1|Page 2", pages(locked, "secret"));

        // A file that already has a password is refused with a snackbar, and no password dialog
        // opens.
        pick(home, R.id.lock, pdf("locked.pdf", 2, "secret", null));
        assertEquals(string(R.string.already_password_protected_error), snackbar(home));
    }

    @Test
    public void removePasswordWritesACopyThatOpensWithout() throws Exception {
        pick(home, R.id.unlock, pdf("locked.pdf", 2, "secret", null));
        Dialog dialog = dialog();
        // A wrong password puts an error on the field. The right one writes a copy that opens with
        // no password.
        fill(dialog, R.id.pass, "wrong");
        assertEquals(string(R.string.wrong_password), error(dialog, R.id.pass).toString());
        fill(dialog, R.id.pass, "secret");
        assertEquals("Page 1|Page 2", pages(new File(downloads, "locked_Decrypted.pdf"), null));

        // Removing a password from an unprotected file is refused with a snackbar.
        pick(home, R.id.unlock, pdf("open.pdf", 2));
        assertEquals(string(R.string.password_protect_error2), snackbar(home));
    }

    @Test
    public void compressRewritesEveryPage() throws Exception {
        File report = pdf("report.pdf", 3);
        pick(home, R.id.reduce, report);
        File compressed = new File(downloads, "report_Compressed.pdf");
        assertEquals("Page 1|Page 2|Page 3", pages(compressed, null));
        for (int page = 1; page <= 3; page++) {
            // Every page's content stream must be shorter than the same page's stream in the
            // source.
            assertTrue("page " + page, contentLength(compressed, page) < contentLength(report, page));
        }
        assertEquals(".Output_Directory_Activity", nextScreen(home));
    }

    /** The stored length of the page's content stream: the test files store it uncompressed. */
    private static int contentLength(File pdf, int page) throws Exception {
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        // Resolves the page's /Contents entry as a single PRStream and returns its stored length,
        // so it expects one content stream per page.
        return ((PRStream) reader.getPdfObject(reader.getPageN(page).get(PdfName.CONTENTS))).getLength();
    }

    @Test
    public void extractImagesWritesEachImageStreamIntoAFolderNamedAfterTheFile() throws Exception {
        // A 40 by 30 RGB image, all black, since TYPE_INT_RGB starts zeroed, is encoded as JPEG
        // and put into a two-page test PDF.
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "jpg", jpeg);
        pick(home, R.id.extract_image, pdf("photos.pdf", 2, null, com.itextpdf.text.Image.getInstance(jpeg.toByteArray())));
        File[] images = new File(downloads, "photos").listFiles();
        // The folder is expected to hold exactly one image file for the two-page PDF.
        assertEquals(1, images.length);
        // A width of 40 shows that the written file decodes back to the embedded picture.
        assertEquals(40, javax.imageio.ImageIO.read(images[0]).getWidth());
        assertEquals(".Output_Directory_Activity", nextScreen(home));

        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "png", png);
        pick(home, R.id.extract_image, pdf("drawing.pdf", 1, null, com.itextpdf.text.Image.getInstance(png.toByteArray())));
        images = new File(downloads, "drawing").listFiles();
        // A PNG source comes out as a .png file.
        assertTrue(images[0].getName().endsWith(".png"));
        assertEquals(40, javax.imageio.ImageIO.read(images[0]).getWidth());
    }

    @Test
    public void pageInputsAreCheckedBeforeAnythingIsWritten() throws Exception {
        pickByRange(R.id.delete_pages, pdf("report.pdf", 5));
        Dialog dialog = dialog();
        // The page field is checked in order: blank, then zero, then above the page count, where
        // the message is followed by the count, here " 5".
        fill(dialog, R.id.single_pagesNum, "");
        assertEquals(string(R.string.should_not_blank), error(dialog, R.id.single_pagesNum).toString());
        fill(dialog, R.id.single_pagesNum, "0");
        assertEquals(string(R.string.numbergraterzero), error(dialog, R.id.single_pagesNum).toString());
        fill(dialog, R.id.single_pagesNum, "6");
        assertEquals(string(R.string.numbershouldbetween) + " 5", error(dialog, R.id.single_pagesNum).toString());
        // A reversed range puts its error on the "to" field.
        range(dialog, "4", "2");
        assertEquals(string(R.string.toshouldgrater), error(dialog, R.id.range_to).toString());
        // Deleting the whole 1–5 range would leave no pages, so delete rejects it.
        range(dialog, "1", "5");
        assertEquals("Invalid range", error(dialog, R.id.range_to).toString());
        // None of the rejected inputs left a file in downloads.
        assertEquals(0, downloads.list().length);

        pick(home, R.id.splite, pdf("single.pdf", 1));
        assertEquals(string(R.string.pdf_contains_onepage_error), snackbar(home));
        // Splitting a one-page file is refused, and the app goes back to the file picker
        // (ACTION_GET_CONTENT).
        assertEquals(Intent.ACTION_GET_CONTENT, nextScreen(home));
    }

    @Test
    public void protectedFilesAskForThePasswordAndTheOutputKeepsIt() throws Exception {
        File locked = pdf("locked.pdf", 4, "secret", null);
        pick(home, R.id.splite, locked);
        // Each tool asks for the password before its page dialog. A blank entry and a wrong one
        // each leave an error, and only the right one moves on.
        Dialog password = dialog();
        fill(password, R.id.pass, "");
        assertEquals(string(R.string.should_not_blank), error(password, R.id.pass).toString());
        fill(password, R.id.pass, "wrong");
        assertEquals(string(R.string.wrong_password), error(password, R.id.pass).toString());
        fill(password, R.id.pass, "secret");
        fill(dialog(), R.id.single_pagesNum, "1");
        // A split at page 1 puts pages 2–4 in the second part, which still needs the source
        // password.
        assertEquals("Page 2|Page 3|Page 4", pages(new File(downloads, "locked_Split/locked(2)_Split.pdf"), "secret"));

        pickByRange(R.id.delete_pages, locked);
        fill(dialog(), R.id.pass, "secret");
        fill(dialog(), R.id.single_pagesNum, "1");
        assertEquals("Page 2|Page 3|Page 4", pages(new File(downloads, "locked_Deleted.pdf"), "secret"));

        pick(home, R.id.rotate, locked);
        fill(dialog(), R.id.pass, "secret");
        fill(dialog(), R.id.single_pagesNum, "1");
        // Rotating page 1 of the protected file gives 90 degrees in a copy that still opens only
        // with "secret".
        assertEquals(90, new PdfReader(new File(downloads, "locked_Rotated.pdf").getAbsolutePath(), "secret".getBytes()).getPageRotation(1));

        pick(home, R.id.reduce, locked);
        fill(dialog(), R.id.pass, "secret");
        File compressed = new File(downloads, "locked_Compressed.pdf");
        assertEquals("Page 1|Page 2|Page 3|Page 4", pages(compressed, "secret"));
        // The compressed copy of a protected file must be non-empty and still encrypted.
        assertFalse(compressed.length() == 0);
        assertTrue(new PdfReader(compressed.getAbsolutePath(), "secret".getBytes()).isEncrypted());
    }
}
