/*
 * Robolectric tests for the watermark screen and the background screen, reached from
 * MainActivity's stamp and background cards. Each test fills the form, presses share and reads the
 * written file back with iText. It looks for the text and the red fill operator in the page
 * content, or for image XObjects in the page resources, and checks that a protected source stays
 * encrypted. read, hasImage, type and error are the shared helpers.
 */
package com.sollemex.www.sollemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioGroup;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.sollemex.www.sollemex.PDF_OPRATIONS.Watermark_activity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Bitmaps are drawn for real (native graphics), as the image background compresses one into a PNG. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampAndBackgroundTest extends AppTestCase {

    MainActivity home;

    @Before
    public void startHome() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static PdfReader read(File pdf, String password) throws Exception {
        // A non-null password is passed as the user password bytes.
        return password == null ? new PdfReader(pdf.getAbsolutePath()) : new PdfReader(pdf.getAbsolutePath(), password.getBytes());
    }

    /** Whether the page draws an image of its own resources. */
    private static boolean hasImage(PdfReader reader, int page) {
        // The page must have a Resources dictionary holding an XObject dictionary. Only entries
        // whose resolved Subtype is /Image count, so form XObjects do not.
        PdfDictionary images = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        for (PdfName name : images.getKeys()) {
            // Entries are usually indirect references, so getPdfObject resolves each one before
            // its Subtype is read.
            if (PdfName.IMAGE.equals(((PdfDictionary) PdfReader.getPdfObject(images.get(name))).get(PdfName.SUBTYPE))) {
                return true;
            }
        }
        return false;
    }

    private static void type(Watermark_activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static CharSequence error(Watermark_activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getError();
    }

    @Test
    public void textWatermarkStampsEveryPageAfterTheFormChecks() throws Exception {
        pick(home, R.id.stamp, pdf("report.pdf", 2));
        Watermark_activity screen = follow(home, Watermark_activity.class).get();
        shadowOf(screen).clickMenuItem(R.id.share);
        // An empty form marks both the text field and the transparency field as blank, and nothing
        // is written.
        assertEquals(screen.getString(R.string.should_not_blank), error(screen, R.id.watermarktext).toString());
        assertEquals(screen.getString(R.string.should_not_blank), error(screen, R.id.watermarktexttransp).toString());
        type(screen, R.id.watermarktext, "DRAFT");
        type(screen, R.id.watermarktextsize, "5");
        type(screen, R.id.watermarktexttransp, "5");
        shadowOf(screen).clickMenuItem(R.id.share);
        // Text size 5 is rejected, while 30 is accepted below.
        assertEquals(screen.getString(R.string.textsize_error), error(screen, R.id.watermarktextsize).toString());
        type(screen, R.id.watermarktextsize, "30");
        type(screen, R.id.watermarktexttransp, "11");
        shadowOf(screen).clickMenuItem(R.id.share);
        // Opacity 11 is rejected, while 5 and 10 pass in these tests.
        assertEquals(screen.getString(R.string.opacity_error), error(screen, R.id.watermarktexttransp).toString());

        type(screen, R.id.watermarktexttransp, "5");
        screen.findViewById(R.id.watermarktextcolor).performClick();
        // Colour item 8 must yield the PDF fill operator "1 0 0 rg", pure red (RGB 1, 0, 0), on
        // every page.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
        ((RadioGroup) screen.findViewById(R.id.radioGroupAngle)).check(R.id.Angle_one);
        shadowOf(screen).clickMenuItem(R.id.share);
        PdfReader stamped = read(new File(downloads, "report_Watermarked.pdf"), null);
        assertEquals(2, stamped.getNumberOfPages());
        for (int page = 1; page <= 2; page++) {
            // The text "DRAFT" must be extractable from every page, not only the first.
            assertTrue(PdfTextExtractor.getTextFromPage(stamped, page).contains("DRAFT"));
            assertTrue(new String(stamped.getPageContent(page)).contains("1 0 0 rg"));
        }
        assertEquals(".Output_Directory_Activity", nextScreen(screen));
    }

    @Test
    public void imageWatermarkOnAProtectedFileKeepsItsPassword() throws Exception {
        // A 40 by 40 picture, named 1.png, for the image chooser to offer.
        picture("1.png", 40, 40);
        pick(home, R.id.stamp, pdf("locked.pdf", 2, "secret", null));
        Watermark_activity screen = follow(home, Watermark_activity.class).get();
        ((RadioGroup) screen.findViewById(R.id.radioGroupselection)).check(R.id.imagecontent);
        type(screen, R.id.watermarktexttransp, "10");
        shadowOf(screen).clickMenuItem(R.id.share);
        // Share with image content but no image chosen only shows a snackbar.
        assertEquals(screen.getString(R.string.select_image_error), snackbar(screen));
        screen.findViewById(R.id.watermarkimage).performClick();
        chooseImages(screen, 0);
        shadowOf(screen).clickMenuItem(R.id.share);
        // The password is asked only after share, and the output keeps it.
        fill(dialog(), R.id.pass, "secret");
        PdfReader stamped = read(new File(downloads, "locked_Watermarked.pdf"), "secret");
        assertTrue(stamped.isEncrypted());
        assertTrue(hasImage(stamped, 1) && hasImage(stamped, 2));

        // The picker hands a camera capture over as a FileProvider Uri, which has no DATA column.
        pick(home, R.id.stamp, pdf("report.pdf", 1));
        screen = follow(home, Watermark_activity.class).get();
        ((RadioGroup) screen.findViewById(R.id.radioGroupselection)).check(R.id.imagecontent);
        type(screen, R.id.watermarktexttransp, "10");
        // The image arrives straight through onSingleImageSelected with a content Uri, bypassing
        // the chooser.
        screen.onSingleImageSelected(contentUri(picture("capture.png", 40, 40)), "A request ID");
        shadowOf(screen).clickMenuItem(R.id.share);
        assertTrue(hasImage(read(new File(downloads, "report_Watermarked.pdf"), null), 1));
    }

    @Test
    public void colourBackgroundFillsUnderEveryPage() throws Exception {
        File report = pdf("report.pdf", 2);
        // The same file is stamped twice; the second result is numbered "(1)" because the first
        // name already exists.
        for (String expected : new String[]{"report_Background.pdf", "report_(1)_Background.pdf"}) {
            pick(home, R.id.pdfBackground, report);
            Pdf_Background screen = follow(home, Pdf_Background.class).get();
            screen.findViewById(R.id.selectiontext).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
            shadowOf(screen).clickMenuItem(R.id.share);
            PdfReader result = read(new File(downloads, expected), null);
            for (int page = 1; page <= 2; page++) {
                String content = new String(result.getPageContent(page));
                // The red fill must come before the page's own text in the content, so the colour
                // is laid under it.
                assertTrue(content.indexOf("1 0 0 rg") < content.indexOf("Page " + page));
            }
            assertEquals(".Output_Directory_Activity", nextScreen(screen));
        }
    }

    @Test
    public void imageBackgroundOnAProtectedFileKeepsItsPassword() throws Exception {
        picture("1.png", 40, 40);
        pick(home, R.id.pdfBackground, pdf("locked.pdf", 2, "secret", null));
        Pdf_Background screen = follow(home, Pdf_Background.class).get();
        RadioGroup type = screen.findViewById(R.id.radioGroup);
        // The group's second child selects an image background instead of a colour.
        type.check(type.getChildAt(1).getId());
        screen.findViewById(R.id.selectiontext).performClick();
        chooseImages(screen, 0);
        shadowOf(screen).clickMenuItem(R.id.share);
        // As with the watermark, the password dialog follows share on a protected file.
        fill(dialog(), R.id.pass, "secret");
        PdfReader result = read(new File(downloads, "locked_Background.pdf"), "secret");
        assertTrue(result.isEncrypted());
        assertTrue(hasImage(result, 1) && hasImage(result, 2));
        assertEquals(".Output_Directory_Activity", nextScreen(screen));
    }

    @Test
    public void imageBackgroundTakesACameraCaptureServedByTheFileProvider() throws Exception {
        pick(home, R.id.pdfBackground, pdf("report.pdf", 1));
        Pdf_Background screen = follow(home, Pdf_Background.class).get();
        RadioGroup type = screen.findViewById(R.id.radioGroup);
        type.check(type.getChildAt(1).getId());
        // a camera capture, which the picker hands over as a file-provider Uri without a DATA column
        screen.onSingleImageSelected(contentUri(picture("1.png", 40, 40)), null);
        shadowOf(screen).clickMenuItem(R.id.share);
        assertTrue(hasImage(read(new File(downloads, "report_Background.pdf"), null), 1));
        assertEquals(".Output_Directory_Activity", nextScreen(screen));
    }
}
