/*
 * Base for the app's Robolectric tests. mountStorage rebuilds the storage before each test; the
 * static helpers then create input files, hand them to screens as a picker or a tap would, and
 * read results back from files, dialogs, snackbars and started intents. Most helpers end by idling
 * the main looper, so work posted by a tap, including the results of background tasks, has run
 * before the test checks anything. drag and swipe pause the choreographer and step the looper
 * clock themselves, so ItemTouchHelper sees a timed sequence of touches and frames.
 */
package com.sollemex.www.sollemex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStream;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.squareup.picasso.PicassoProvider;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * The host's part that a device does before the app starts (mounted external storage whose root
 * holds the public Documents and Downloads folders), and what a user's files and picks look like
 * to the app. The storage lies in one fixed folder, emptied before each test, since the
 * FileProvider keeps the roots it first saw. Background tasks run at once, so a test can read
 * their output when the main looper is idle.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * The public Downloads folder under the test root. AppState.initDownloadDirectory resolves the
     * same path, so tool output appears here.
     */
    protected File downloads;

    @Before
    public void mountStorage() throws Exception {
        File root = new File("target/storage").getAbsoluteFile();
        // Deleting first means no file from an earlier test survives.
        FileUtils.deleteDirectory(root);
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // With the public base also at the root, every public folder is a direct subfolder:
        // root/Documents for pdf() and root/Pictures for picture().
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        ShadowEnvironment.addExternalDir(root.getAbsolutePath());
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // AsyncTask background work runs at once on the calling thread; what it posts back still
        // waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A device starts the app's providers with it; Robolectric starts one only when asked.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.sollemex.www.sollemex.com.squareup.picasso");
    }

    /**
     * A PDF in the Documents folder whose page i reads "Page i", with uncompressed page content;
     * protected when password is given.
     */
    protected static File pdf(String name, int pages, String password, Image image) throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        folder.mkdirs();
        File file = new File(folder, name);
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        writer.setCompressionLevel(PdfStream.NO_COMPRESSION);
        if (password != null) {
            // The user password comes from the argument and is the one pages() opens the file
            // with; the owner password is fixed, and only printing is allowed.
            writer.setEncryption(password.getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);
        }
        document.open();
        for (int i = 1; i <= pages; i++) {
            document.newPage();
            document.add(new Paragraph("Page " + i));
            if (image != null) {
                // The same Image goes on every page.
                document.add(image);
            }
        }
        document.close();
        return file;
    }

    protected static File pdf(String name, int pages) throws Exception {
        // Plain pages, with no password and no image.
        return pdf(name, pages, null, null);
    }

    /** The text of every page, in order, "|"-separated, read back with iText. */
    protected static String pages(File pdf, String password) throws Exception {
        PdfReader reader = password == null ? new PdfReader(pdf.getAbsolutePath()) : new PdfReader(pdf.getAbsolutePath(), password.getBytes());
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            // Pages are trimmed and joined with |, so pdf(name, 2) reads back as Page 1|Page 2.
            text.append(i > 1 ? "|" : "").append(PdfTextExtractor.getTextFromPage(reader, i).trim());
        }
        reader.close();
        return text.toString();
    }

    /** A content Uri for the file, as a document picker hands it to the app. */
    protected static Uri contentUri(File file) {
        // The authority is fixed here; FileProvider throws IllegalArgumentException for a file
        // outside the paths it is configured with.
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.sollemex.www.sollemex.helper.fileprovider", file);
    }

    /** Taps the card and answers the picker it starts with the files. */
    protected static void pick(Activity activity, int cardId, File... files) {
        activity.findViewById(cardId).performClick();
        // The tap must have started an activity for result; its intent is the request that the
        // result answers.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // One file travels as the data Uri; with several, the clip data also lists all of them,
        // the first one included.
        Intent result = new Intent().setData(contentUri(files[0]));
        if (files.length > 1) {
            ClipData clip = ClipData.newRawUri("pdfs", contentUri(files[0]));
            for (int i = 1; i < files.length; i++) {
                clip.addItem(new ClipData.Item(contentUri(files[i])));
            }
            result.setClipData(clip);
        }
        // RESULT_OK with that intent reaches the activity's onActivityResult.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        idle();
    }

    protected static void idle() {
        // Runs every task already due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types the values into the dialog's fields, in pairs of id and text, and presses its ok. */
    protected static void fill(Dialog dialog, Object... idsAndTexts) {
        // Arguments alternate id and text, for example fill(d, R.id.a, "x", R.id.b, "y"); an odd
        // count or the wrong order fails on the casts.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) dialog.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
        dialog.findViewById(R.id.ok).performClick();
        idle();
    }

    protected static CharSequence error(Dialog dialog, int id) {
        // The error set by the field's validation, or null.
        return ((EditText) dialog.findViewById(id)).getError();
    }

    /** The text of the snackbar on show, or null. */
    protected static String snackbar(Activity activity) {
        // Idles first so that a pending show has run.
        idle();
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** Starts the screen that the activity started last, as the system does. */
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails the test unless the next started intent targets screen; the intent is taken off
        // the queue.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup creates, starts and resumes the screen with that intent.
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** The screen the activity started last, or the action of an intent without one, or null. */
    protected static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // Each call takes one intent off the queue. The short class name keeps its leading dot,
        // for example .Success_popup.
        return next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName();
    }

    /** A PNG of the size in the public Pictures folder, which DeviceMediaStore lists. */
    protected static File picture(String name, int width, int height) throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File file = new File(folder, name);
        // A new TYPE_INT_RGB image is all black.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        // DeviceMediaStore answers queries to the media store authority, so the picker can list
        // the picture.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        return file;
    }

    /** Taps the images at the positions in the image picker's grid, then its Done button if it has one. */
    protected static void chooseImages(FragmentActivity host, int... positions) {
        idle();
        // The picker must be a showing DialogFragment tagged picker.
        View picker = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("picker")).getDialog().getWindow().getDecorView();
        ArrayList<View> done = new ArrayList<>();
        // Done is looked up before the taps and pressed after them, only if it is present.
        picker.findViewsWithText(done, "Done", View.FIND_VIEWS_WITH_TEXT);
        // The grid is the second child of the content's first child, so this depends on the
        // picker's layout.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        for (int position : positions) {
            // The position doubles as the item id.
            grid.performItemClick(grid.getChildAt(position), position, position);
        }
        if (!done.isEmpty()) {
            done.get(0).performClick();
        }
        idle();
    }

    /**
     * Drags the item at from by its handle (the view with handleId) just past the item at to, as a
     * finger does. Frames wait for the clock meanwhile, as ItemTouchHelper asks for one on each
     * while it scrolls.
     */
    protected static void drag(RecyclerView list, int from, int to, int handleId) {
        // A paused choreographer runs frame callbacks only as idleFor moves the clock.
        ShadowChoreographer.setPaused(true);
        View handle = list.findViewHolderForAdapterPosition(from).itemView.findViewById(handleId);
        float[] start = centre(list, handle);
        float[] end = centre(list, list.findViewHolderForAdapterPosition(to).itemView.findViewById(handleId));
        // The end moves a third of the handle further along the motion: with centres at y 100 and
        // 300 and a 60 px handle, the end lands at 320. Where a coordinate is equal, signum is 0
        // and that coordinate doesn't move.
        end[0] += Math.signum(end[0] - start[0]) * handle.getWidth() / 3f;
        end[1] += Math.signum(end[1] - start[1]) * handle.getHeight() / 3f;
        gesture(list, start, end);
    }

    /** Swipes the item at position off to the side, holding it by the view with grabId. */
    protected static void swipe(RecyclerView list, int position, int grabId) {
        ShadowChoreographer.setPaused(true);
        float[] start = centre(list, list.findViewHolderForAdapterPosition(position).itemView.findViewById(grabId));
        // Moves right by the list's width, without moving up or down.
        gesture(list, start, new float[]{start[0] + list.getWidth(), start[1]});
    }

    private static void gesture(RecyclerView list, float[] start, float[] end) {
        touch(list, MotionEvent.ACTION_DOWN, start[0], start[1]);
        // Ten equal moves: from y 100 to 320 they land at 122, 144, and so on up to 320, each
        // followed by a 16 ms frame.
        for (int step = 1; step <= 10; step++) {
            touch(list, MotionEvent.ACTION_MOVE, start[0] + (end[0] - start[0]) * step / 10, start[1] + (end[1] - start[1]) * step / 10);
        }
        touch(list, MotionEvent.ACTION_UP, end[0], end[1]);
        settle(list);
    }

    protected static float[] centre(View parent, View view) {
        int[] parentAt = new int[2];
        int[] viewAt = new int[2];
        parent.getLocationInWindow(parentAt);
        view.getLocationInWindow(viewAt);
        // Relative to parent, since the events are dispatched to parent and not to the window.
        return new float[]{viewAt[0] - parentAt[0] + view.getWidth() / 2f, viewAt[1] - parentAt[1] + view.getHeight() / 2f};
    }

    /** One touch event, then one frame. */
    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event gets a new down time, equal to its event time.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // recycle returns the event to the pool once it has been dispatched.
        event.recycle();
        // 16 ms is about one frame at 60 Hz.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /**
     * Lets the gesture's animations run out, frame by frame, and draws the list once, as the
     * screen does: ItemTouchHelper lets go of a finished animation only when drawn.
     */
    private static void settle(View list) {
        // One second lets the release and settle animations run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        // Unpaused again so that later frames run without manual stepping; the last idle lets them
        // run.
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
