/*
 * Robolectric tests drive MainActivity's cards into the page selection grid, the rearrange grid,
 * the page-to-image export and the PDF viewer, then read the written files back to check the
 * result. Each test starts from a fresh home activity built in startHome. selectPages and tap are
 * the shared steps that reach the selection grid and toggle one of its cells. Output is checked
 * through AppTestCase helpers: the page texts of files under downloads, joined with "|", and the
 * screen each flow opens next.
 */
package com.sollemex.www.sollemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;
import com.sollemex.www.sollemex.PDF_OPRATIONS.Rearrange_Pdfpages;
import com.sollemex.www.sollemex.PDF_OPRATIONS.Select_pdf_pages;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class PageGridTest extends AppTestCase {

    MainActivity home;

    @Before
    public void startHome() {
        // setup() takes the activity through create, start and resume, so its cards can be clicked
        // at once.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks the file on the card, takes "by selection" where the card offers it, and opens the page grid. */
    private Select_pdf_pages selectPages(int cardId, File file) {
        pick(home, cardId, file);
        // The text card opens the grid directly, so only the other cards show the choice dialog,
        // whose second item (index 1) is the selection option.
        if (cardId != R.id.pdf_to_text) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        }
        return follow(home, Select_pdf_pages.class).get();
    }

    private static void tap(RecyclerView grid, int position) {
        // The click goes to the picture view inside the cell rather than to the cell itself. The
        // position must already be laid out, because findViewHolderForAdapterPosition returns null
        // for a cell that is not on screen.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.picture).performClick();
    }

    @Test
    public void selectedPagesAreDeletedExtractedOrTurnedIntoText() throws Exception {
        // Four pages, whose texts the assertions below expect to read Page 1 to Page 4.
        File report = pdf("report.pdf", 4);
        Select_pdf_pages screen = selectPages(R.id.delete_pages, report);
        RecyclerView grid = screen.findViewById(R.id.selectpagesrecycle);
        assertEquals(4, grid.getAdapter().getItemCount());
        // The first thumbnail must hold a pixel darker than white, which shows that the page was
        // really rendered and not left blank.
        assertNotEquals(Color.WHITE, blackestPixel(AppState.thumbnails.get(0)));
        // The third cell is tapped twice, which selects it and then clears it. The selection ends
        // as positions 1 and 3 (Page 2 and Page 4), so deleting them leaves Page 1|Page 3.
        tap(grid, 1);
        tap(grid, 2);
        tap(grid, 2);
        tap(grid, 3);
        shadowOf(screen).clickMenuItem(R.id.share);
        // The delete waits on a confirmation dialog. Its positive button starts the write, and
        // idle() lets the pending work finish before the file is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Page 1|Page 3", pages(new File(downloads, "report_Deleted.pdf"), null));
        assertEquals(".Output_Directory_Activity", nextScreen(screen));

        screen = selectPages(R.id.extract_pages, report);
        grid = screen.findViewById(R.id.selectpagesrecycle);
        // With nothing selected, share writes nothing and only shows a snackbar.
        shadowOf(screen).clickMenuItem(R.id.share);
        assertEquals(screen.getString(R.string.no_pages_selected), snackbar(screen));
        // The taps come in reverse order (3, then 1), yet the output reads Page 2|Page 4, so
        // extracted pages follow document order, not tap order.
        tap(grid, 3);
        tap(grid, 1);
        shadowOf(screen).clickMenuItem(R.id.share);
        assertEquals("Page 2|Page 4", pages(new File(downloads, "report_Extracted.pdf"), null));

        screen = selectPages(R.id.pdf_to_text, report);
        grid = screen.findViewById(R.id.selectpagesrecycle);
        // The taps at 2 and 0 give the text of Page 1 and Page 3 in page order, each followed by a
        // newline.
        tap(grid, 2);
        tap(grid, 0);
        shadowOf(screen).clickMenuItem(R.id.share);
        assertEquals("Page 1\nPage 3\n", FileUtils.readFileToString(new File(downloads, "report_TextExtracted.txt"), StandardCharsets.UTF_8));

        // A one-page file is refused once "by selection" is chosen: a snackbar shows on home and
        // no grid opens.
        pick(home, R.id.delete_pages, pdf("single.pdf", 1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(home.getString(R.string.pdf_contains_onepage_error), snackbar(home));

        // A selected page keeps its border when its row scrolls away and back, and no other row takes it.
        screen = selectPages(R.id.extract_pages, pdf("long.pdf", 20));
        grid = screen.findViewById(R.id.selectpagesrecycle);
        tap(grid, 0);
        // Scrolling 10000 pixels pushes position 0 off screen, so its holder is reused for other
        // rows. None of the rows now shown may carry the selection background.
        grid.scrollBy(0, 10000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertNull(grid.getChildAt(i).getBackground());
        }
        // Back at the top, position 0 must show its border again, so the selection is kept per
        // adapter position and not per recycled view.
        grid.scrollBy(0, -10000);
        assertNotNull(grid.findViewHolderForAdapterPosition(0).itemView.getBackground());
    }

    /**
     * The scan keeps the pixel whose low byte (the blue channel of an ARGB int) is smallest.
     * Because it starts from Color.WHITE, an all-white page returns WHITE. For example, 0xFF202020
     * has 0x20 < 0xFF and replaces the start value.
     */
    private static int blackestPixel(android.graphics.Bitmap page) {
        int darkest = Color.WHITE;
        for (int x = 0; x < page.getWidth(); x++) {
            for (int y = 0; y < page.getHeight(); y++) {
                if ((page.getPixel(x, y) & 0xFF) < (darkest & 0xFF)) {
                    darkest = page.getPixel(x, y);
                }
            }
        }
        return darkest;
    }

    @Test
    public void rearrangeSavesThePagesInTheOrderOnScreenEvenBeyondIt() throws Exception {
        pick(home, R.id.rearrangepages, pdf("long.pdf", 20));
        Rearrange_Pdfpages screen = follow(home, Rearrange_Pdfpages.class).get();
        RecyclerView grid = screen.findViewById(R.id.rearrangerecycle);
        // All 20 pages get a cell, more than fit on screen.
        assertEquals(20, grid.getAdapter().getItemCount());
        // Page 6 goes up across a row to the front, then the swipe takes the third cell, Page 2.
        drag(grid, 5, 0, R.id.picture);
        // After the drag the order is 6,1,2,3,4,5,7…; removing position 2 drops Page 2 and leaves
        // 19 cells.
        swipe(grid, 2, R.id.index);
        assertEquals(19, grid.getAdapter().getItemCount());
        shadowOf(screen).clickMenuItem(R.id.share);
        StringBuilder expected = new StringBuilder("Page 6|Page 1|Page 3|Page 4|Page 5");
        // Pages 7 to 20 keep their order, including cells that were never laid out.
        for (int page = 7; page <= 20; page++) {
            expected.append("|Page ").append(page);
        }
        assertEquals(expected.toString(), pages(new File(downloads, "long_Rearranged.pdf"), null));
        assertEquals(".Output_Directory_Activity", nextScreen(screen));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pdfToImageWritesAnImagePerPageIntoAFolderNamedAfterTheFile() throws Exception {
        // This card has no grid: picking the file alone writes one PNG per page.
        pick(home, R.id.pdf_to_image, pdf("report.pdf", 2));
        File folder = new File(downloads, "report");
        for (int page = 0; page < 2; page++) {
            // The images are numbered from zero: Page_0.png, Page_1.png.
            BufferedImage image = ImageIO.read(new File(folder, "Page_" + page + ".png"));
            // Each image must measure twice 595 by 842, that is 1190 by 1684 pixels.
            assertEquals(2 * 595, image.getWidth());
            assertEquals(2 * 842, image.getHeight());
            int white = 0;
            int dark = 0;
            for (int pixel : image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth())) {
                // A pixel counts as white when it is opaque and every channel is at least 0xF0 (so
                // 0xFFF5F5F5 counts). It counts as dark when it is opaque and every channel is
                // below 0x80 (so 0xFF101010 counts).
                white += (pixel & 0xFFF0F0F0) == 0xFFF0F0F0 ? 1 : 0;
                dark += (pixel & 0xFF808080) == 0xFF000000 ? 1 : 0;
            }
            assertTrue("the page stays white where it has no text", white > image.getWidth() * image.getHeight() * 0.95);
            assertTrue("the page's text is dark on it", dark > 100);
        }
        assertEquals(".Output_Directory_Activity", nextScreen(home));
    }

    private static int shownPages(PdfViewerActivity viewer) {
        // The count is the number of children of PDFView's first child, which the tests take as
        // one view per page laid out.
        return ((ViewGroup) ((PDFView) viewer.findViewById(R.id.pdfView)).getChildAt(0)).getChildCount();
    }

    @Test
    public void theViewerShowsEveryPageAfterThePasswordAndAnUnreadableFileGetsTheErrorDialog() throws Exception {
        // One intent is reused, and each putExtra replaces the previous "path" before the next
        // activity is built.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PdfViewerActivity.class);
        PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class, open.putExtra("path", pdf("report.pdf", 3).getAbsolutePath())).setup().get();
        assertEquals(3, shownPages(viewer));

        open.putExtra("path", pdf("locked.pdf", 2, "secret", null).getAbsolutePath());
        viewer = Robolectric.buildActivity(PdfViewerActivity.class, open).setup().get();
        // The protected file opens a password dialog first. A wrong entry leaves an error on the
        // field, and the right one lets both pages show.
        Dialog password = dialog();
        fill(password, R.id.pass, "wrong");
        assertEquals(viewer.getString(R.string.wrong_password), error(password, R.id.pass).toString());
        fill(password, R.id.pass, "secret");
        assertEquals(2, shownPages(viewer));

        File broken = new File(downloads, "broken.pdf");
        // Plain text instead of a PDF makes the viewer show an AlertDialog with a fixed message,
        // not one from the string resources.
        FileUtils.writeStringToFile(broken, "not a pdf", StandardCharsets.UTF_8);
        viewer = Robolectric.buildActivity(PdfViewerActivity.class, open.putExtra("path", broken.getAbsolutePath())).setup().get();
        AlertDialog oops = (AlertDialog) dialog();
        assertEquals("Something's went wrong\nPlease try again.", ((TextView) oops.findViewById(android.R.id.message)).getText().toString());
    }
}
