/*
 * Exercises the output folder screen over Downloads: newest-first order, going into a subfolder
 * and back, row icons, and opening, renaming, deleting, sharing and printing files. makeFiles lays
 * out a fixed set of entries with staggered times before each test. tapRow finds a row by its text
 * and sends real touches to its centre, and fileMenu follows a tap with a pick from the item
 * dialog that opens. The timed popups are checked by moving the main looper's clock forward.
 */
package com.sollemex.www.sollemex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.print.PrintAttributes;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Text is measured for real (native graphics), so the rows have their real height on the screen. */
@Config(shadows = PrintSpooler.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OutputFolderTest extends AppTestCase {

    /**
     * Set by makeFiles before each test. Tests check these paths after renames and deletes.
     */
    File plain;
    File locked;
    File folder;
    File notes;

    /** Two PDFs, a folder and a .txt in Downloads, oldest first. */
    @Before
    public void makeFiles() throws Exception {
        plain = new File(downloads, "a.pdf");
        // Each PDF is made elsewhere, then moved into Downloads under its final name.
        FileUtils.moveFile(pdf("a.pdf", 2), plain);
        locked = new File(downloads, "locked.pdf");
        FileUtils.moveFile(pdf("locked.pdf", 1, "secret", null), locked);
        folder = new File(downloads, "reports");
        // Moving the file to a path under a new folder creates reports as a directory that holds
        // inner.pdf.
        FileUtils.moveFile(pdf("inner.pdf", 1), new File(folder, "inner.pdf"));
        notes = new File(downloads, "notes.txt");
        FileUtils.writeStringToFile(notes, "hello", StandardCharsets.UTF_8);
        long now = System.currentTimeMillis();
        File[] oldestFirst = {plain, locked, folder, notes};
        for (int i = 0; i < oldestFirst.length; i++) {
            // Ages step by one hour: a.pdf is 4 h old, locked.pdf 3 h, reports 2 h and notes.txt 1
            // h. Newest first, that reads notes.txt, reports, locked.pdf, a.pdf.
            oldestFirst[i].setLastModified(now - (4 - i) * 3_600_000L);
        }
    }

    /** Opens the folder from the home screen's menu, as the user does. */
    private ActivityController<Output_Directory_Activity> openFromHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The indirect menu item is the home screen's way into this folder.
        shadowOf(home).clickMenuItem(R.id.indirect);
        return follow(home, Output_Directory_Activity.class);
    }

    private static RecyclerView list(Output_Directory_Activity screen) {
        return screen.findViewById(R.id.directorylist);
    }

    private static String rows(Output_Directory_Activity screen) {
        RecyclerView list = list(screen);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.append(i > 0 ? "," : "").append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.filename)).getText());
        }
        return names.toString();
    }

    /** Taps the row showing the name, or holds it for a long press. */
    private static void tapRow(Output_Directory_Activity screen, String name, boolean hold) {
        RecyclerView list = list(screen);
        // Only rows laid out on screen are searched, so a name scrolled out of view fails as not
        // listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.filename)).getText().toString().equals(name)) {
                float[] at = centre(list, row);
                touch(list, MotionEvent.ACTION_DOWN, at[0], at[1]);
                if (hold) {
                    // Moving the looper clock one second between down and up turns the gesture
                    // into a long press.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                }
                touch(list, MotionEvent.ACTION_UP, at[0], at[1]);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Taps the row and picks the entry of its menu: 0 open, 1 rename, 2 delete, 3 share, 4 print. */
    private static void fileMenu(Output_Directory_Activity screen, String name, int entry) {
        tapRow(screen, name, false);
        // The tap opens a list dialog, and clickOnItem picks its entry by index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        idle();
    }

    @Test
    public void listsTheFilesNewestFirstAndOnlyAToolsEndShowsTheSuccessPopup() throws Exception {
        Output_Directory_Activity screen = openFromHome().get();
        assertEquals("notes.txt,reports,locked.pdf,a.pdf", rows(screen));
        // Opened from home at the top level, the parent bar is hidden, and with files present no
        // popup follows even after two seconds.
        assertEquals(View.GONE, screen.findViewById(R.id.parentLayout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextScreen(screen));

        // as after a process restore, which empties the static paths
        Output_Directory_Activity.currentPath = null;
        AppState.downloadDirectory = "";
        // Even with both paths cleared, the screen still lists Downloads.
        screen = Robolectric.buildActivity(Output_Directory_Activity.class).setup().get();
        assertEquals("notes.txt,reports,locked.pdf,a.pdf", rows(screen));

        // An empty folder hides the list and shows the no-record view. After two seconds it moves
        // on to the success popup.
        FileUtils.cleanDirectory(downloads);
        screen = Robolectric.buildActivity(Output_Directory_Activity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.norecord).getVisibility());
        assertEquals(View.GONE, list(screen).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(".Success_popup", nextScreen(screen));
    }

    @Test
    public void goesIntoAFolderAndBackUpToDownloads() {
        ActivityController<Output_Directory_Activity> screen = openFromHome();
        // Tapping a folder row opens it, shows the parent bar and puts the folder's absolute path
        // in the title.
        tapRow(screen.get(), "reports", false);
        assertEquals("inner.pdf", rows(screen.get()));
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.parentLayout).getVisibility());
        assertEquals(folder.getAbsolutePath(), ((TextView) screen.get().findViewById(R.id.direcotoryTitle)).getText().toString());
        // parent2 goes back up to Downloads.
        screen.get().findViewById(R.id.parent2).performClick();
        idle();
        assertEquals("notes.txt,reports,locked.pdf,a.pdf", rows(screen.get()));
        assertEquals(View.GONE, screen.get().findViewById(R.id.parentLayout).getVisibility());

        // A long press on the folder offers the item menu, where entry 1 renames it. The renamed
        // folder keeps its contents.
        tapRow(screen.get(), "reports", true);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        fill(dialog(), R.id.url, "archive");
        assertTrue(new File(downloads, "archive/inner.pdf").exists());
    }

    @Test
    public void everyRowShowsItsOwnIconWhateverItsViewShowedBefore() throws Exception {
        // OLD.PDF must get the PDF icon too, so the extension check ignores case.
        FileUtils.moveFile(pdf("old.pdf", 1), new File(folder, "OLD.PDF"));
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(downloads, "photo.png"));
        ActivityController<Output_Directory_Activity> screen = openFromHome();
        // The top row starts loading the photo, and shows the folder's files before the load ends.
        tapRow(screen.get(), "reports", false);
        // Real sleeps let the background image load finish while the looper clock moves on, so any
        // late result is delivered before the icons are checked.
        for (int wait = 0; wait < 4; wait++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        RecyclerView list = list(screen.get());
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            // Both rows must show the PDF icon, even in a view that started loading the photo
            // before it was reused.
            assertEquals(R.drawable.pdf_icon, shadowOf(((ImageView) list.getChildAt(i).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void opensAPdfInTheViewerAndATextFileInTheTextScreen() {
        Output_Directory_Activity screen = openFromHome().get();
        // Opening the protected PDF asks for its password, and a wrong password shows as an error
        // on the field.
        fileMenu(screen, "locked.pdf", 0);
        PdfViewerActivity viewer = follow(screen, PdfViewerActivity.class).get();
        Dialog password = dialog();
        fill(password, R.id.pass, "wrong");
        assertEquals(viewer.getString(R.string.wrong_password), error(password, R.id.pass).toString());

        fileMenu(screen, "notes.txt", 0);
        Text_editor_outputDir text = follow(screen, Text_editor_outputDir.class).get();
        // The .txt file opens in the text screen with its contents.
        assertEquals("hello", ((TextView) text.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void renamesAndDeletesAfterTheirDialogs() {
        ActivityController<Output_Directory_Activity> screen = openFromHome();
        fileMenu(screen.get(), "a.pdf", 1);
        Dialog name = dialog();
        // The rename field starts with the full current name. Typing b gives b.pdf, so the
        // extension is added back.
        assertEquals("a.pdf", ((EditText) name.findViewById(R.id.url)).getText().toString());
        fill(name, R.id.url, " ");
        assertEquals(screen.get().getString(R.string.should_not_blank), error(name, R.id.url).toString());
        fill(name, R.id.url, "b");
        assertTrue(new File(downloads, "b.pdf").exists());
        assertFalse(plain.exists());
        assertEquals("notes.txt,reports,locked.pdf,b.pdf", rows(screen.get()));

        fileMenu(screen.get(), "b.pdf", 2);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The file is deleted only after the confirm dialog's positive button is pressed.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(downloads, "b.pdf").exists());
        assertEquals("notes.txt,reports,locked.pdf", rows(screen.get()));
    }

    @Test
    public void sharesThroughTheFileProviderAndPrintsThroughThePrintManager() throws Exception {
        Output_Directory_Activity screen = openFromHome().get();
        fileMenu(screen, "a.pdf", 3);
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the shared Uri back through the content resolver must give the file's exact
        // bytes.
        assertEquals("com.sollemex.www.sollemex.com.sollemex.www.sollemex.provider", shared.getAuthority());
        assertArrayEquals(FileUtils.readFileToByteArray(plain), IOUtils.toByteArray(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(shared)));

        fileMenu(screen, "a.pdf", 4);
        File printed = new File(downloads, "printed.pdf");
        // PrintSpooler keeps the document that was handed to printing. Writing it out with
        // PdfPrint must reproduce a.pdf byte for byte.
        new PdfPrint(new PrintAttributes.Builder().build(), screen).print(PrintSpooler.document, printed);
        assertArrayEquals(FileUtils.readFileToByteArray(plain), FileUtils.readFileToByteArray(printed));

        // After the reset, a protected file is refused before printing: a snackbar shows and no
        // document reaches PrintSpooler.
        PrintSpooler.reset();
        fileMenu(screen, "locked.pdf", 4);
        assertEquals(screen.getString(R.string.password_protect_print), snackbar(screen));
        assertNull(PrintSpooler.document);
    }
}
