/*
 * Checks merging PDFs and turning images into a PDF from start to end through the screens. Files
 * are picked from the home screen, the list is reordered by dragging and pruned by swiping, and
 * more items are added from the menu. Recreating the screen must keep the list. The name dialog
 * then writes the output into Downloads and moves on to the output folder screen. A protected
 * input, a deleted input and a missing image must end on a snackbar or the failure popup.
 */
package com.sollemex.www.sollemex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Collections;

public class MergeAndImagesTest extends AppTestCase {

    /**
     * Joins each row's text with commas. Every position needs a laid-out view holder, so this
     * works only while the whole list fits on screen.
     */
    private static String rows(RecyclerView list, int textId) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.append(i > 0 ? "," : "").append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText());
        }
        return names.toString();
    }

    @Test
    public void mergeJoinsTheListedFilesInTheOrderOnScreen() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page counts 1, 2 and 3 let the merged output show which file each page came from.
        pick(home, R.id.merge, pdf("a.pdf", 1), pdf("b.pdf", 2), pdf("c.pdf", 3));
        ActivityController<Merge_pdf_Activity> screen = follow(home, Merge_pdf_Activity.class);
        RecyclerView list = screen.get().findViewById(R.id.selection_data);
        assertEquals("a.pdf,b.pdf,c.pdf", rows(list, R.id.text));

        // Dragging row 0 to position 2 moves a.pdf to the end. Swiping row 0 then removes b.pdf.
        drag(list, 0, 2, R.id.handle);
        assertEquals("b.pdf,c.pdf,a.pdf", rows(list, R.id.text));
        swipe(list, 0, R.id.text);
        assertEquals("c.pdf,a.pdf", rows(list, R.id.text));

        shadowOf(screen.get()).clickMenuItem(R.id.addNew);
        Intent picker = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // A later pick from the add menu is appended at the end of the list.
        shadowOf(screen.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(contentUri(pdf("d.pdf", 2))));
        idle();
        list = screen.get().findViewById(R.id.selection_data);
        assertEquals("c.pdf,a.pdf,d.pdf", rows(list, R.id.text));
        // another file of the same name, in a later pick, and then a rotation
        shadowOf(screen.get()).clickMenuItem(R.id.addNew);
        picker = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        shadowOf(screen.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(contentUri(pdf("d.pdf", 1))));
        idle();
        // Both d.pdf rows must survive recreation, so entries are not merged by name.
        screen.recreate();
        list = screen.get().findViewById(R.id.selection_data);
        assertEquals("c.pdf,a.pdf,d.pdf,d.pdf", rows(list, R.id.text));

        shadowOf(screen.get()).clickMenuItem(R.id.nextProcess);
        Dialog name = dialog();
        // A name of only a space is refused as blank.
        fill(name, R.id.url, " ");
        assertEquals(home.getString(R.string.should_not_blank), error(name, R.id.url).toString());
        fill(name, R.id.url, "joined");
        // The pages follow the list order: c.pdf with 3 pages, a.pdf with 1, the first d.pdf with
        // 2, then the second d.pdf with 1.
        assertEquals("Page 1|Page 2|Page 3|Page 1|Page 1|Page 2|Page 1", pages(new File(downloads, "joined.pdf"), null));
        assertEquals(".Output_Directory_Activity", nextScreen(screen.get()));
    }

    @Test
    public void aProtectedFileRefusesTheWholeMerge() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Because the second file has a password, the whole pick is refused with a snackbar and
        // the file picker opens again.
        pick(home, R.id.merge, pdf("a.pdf", 1), pdf("locked.pdf", 1, "secret", null));
        assertEquals(home.getString(R.string.password_protect_error1), snackbar(home));
        assertEquals(Intent.ACTION_GET_CONTENT, nextScreen(home));
    }

    @Test
    public void aFailedMergeShowsTheFailurePopup() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(home, R.id.merge, pdf("a.pdf", 1), pdf("b.pdf", 1));
        Merge_pdf_Activity screen = follow(home, Merge_pdf_Activity.class).get();
        // Deleting the second picked file after it was listed makes the merge fail.
        new File(AppState.pdfPaths.get(1)).delete();
        shadowOf(screen).clickMenuItem(R.id.nextProcess);
        fill(dialog(), R.id.url, "joined");
        assertEquals(".FaileTask_popup", nextScreen(screen));
    }

    @Test
    public void imageToPdfWritesOnePagePerImageInListOrder() throws Exception {
        // The images have distinct widths, 100, 60 and 30, so each page's width shows which image
        // it came from.
        picture("1.png", 100, 50);
        picture("2.png", 60, 80);
        File third = picture("3.png", 30, 30);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.image_to_pdf).performClick();
        // Indexes count in DeviceMediaStore's name order, so 0 and 1 are 1.png and 2.png.
        chooseImages(home, 0, 1);
        ActivityController<Image_to_PDF_activity> screen = follow(home, Image_to_PDF_activity.class);
        RecyclerView list = screen.get().findViewById(R.id.selection_data);
        assertEquals("1,2", rows(list, R.id.name));
        drag(list, 1, 0, R.id.handle);
        assertEquals("2,1", rows(list, R.id.name));
        shadowOf(screen.get()).clickMenuItem(R.id.addNew);
        chooseImages(screen.get(), 2);
        list = screen.get().findViewById(R.id.selection_data);
        assertEquals("2,1,3", rows(list, R.id.name));
        // Swiping row 1 removes image 1, which leaves 2 and 3.
        swipe(list, 1, R.id.name);
        assertEquals("2,3", rows(list, R.id.name));

        shadowOf(screen.get()).clickMenuItem(R.id.nextProcess);
        Dialog name = dialog();
        fill(name, R.id.url, "");
        assertEquals(home.getString(R.string.should_not_blank), error(name, R.id.url).toString());
        fill(name, R.id.url, "album");
        PdfReader album = new PdfReader(new File(downloads, "album.pdf").getAbsolutePath());
        assertEquals(2, album.getNumberOfPages());
        // Each page takes its image's own width: 60 for 2.png, then 30 for 3.png.
        assertEquals(60, album.getPageSize(1).getWidth(), 0.1);
        assertEquals(30, album.getPageSize(2).getWidth(), 0.1);
        assertEquals(".Output_Directory_Activity", nextScreen(screen.get()));

        // A new screen started without extras still has the earlier list to convert. With 3.png
        // gone, conversion ends in the failure popup.
        third.delete();
        Image_to_PDF_activity again = Robolectric.buildActivity(Image_to_PDF_activity.class).setup().get();
        shadowOf(again).clickMenuItem(R.id.nextProcess);
        fill(dialog(), R.id.url, "album");
        assertEquals(".FaileTask_popup", nextScreen(again));
    }

    @Test
    public void imageToPdfTakesACameraCaptureServedByTheFileProvider() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // a camera capture, which the picker hands over as a file-provider Uri without a DATA column
        home.onMultiImageSelected(Collections.singletonList(contentUri(picture("1.png", 40, 20))), null);
        Image_to_PDF_activity screen = follow(home, Image_to_PDF_activity.class).get();
        shadowOf(screen).clickMenuItem(R.id.nextProcess);
        fill(dialog(), R.id.url, "capture");
        // The page width of 40 shows the capture was read through the content Uri itself.
        assertEquals(40, new PdfReader(new File(downloads, "capture.pdf").getAbsolutePath()).getPageSize(1).getWidth(), 0.1);
        assertEquals(".Output_Directory_Activity", nextScreen(screen));
    }
}
