package com.sollemex.www.sollemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStream;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part that a device does before the app starts (mounted external storage whose root
 * holds the public Documents and Downloads folders), and what a user's files and picks look like
 * to the app. The storage lies in one fixed folder, emptied before each test, since the
 * FileProvider keeps the roots it first saw. Background tasks run at once, so a test can read
 * their output when the main looper is idle.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected File downloads;

    @Before
    public void mountStorage() throws Exception {
        File root = new File("target/storage").getAbsoluteFile();
        FileUtils.deleteDirectory(root);
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        ShadowEnvironment.addExternalDir(root.getAbsolutePath());
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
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
            writer.setEncryption(password.getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);
        }
        document.open();
        for (int i = 1; i <= pages; i++) {
            document.newPage();
            document.add(new Paragraph("Page " + i));
            if (image != null) {
                document.add(image);
            }
        }
        document.close();
        return file;
    }

    protected static File pdf(String name, int pages) throws Exception {
        return pdf(name, pages, null, null);
    }

    /** The text of every page, in order, "|"-separated, read back with iText. */
    protected static String pages(File pdf, String password) throws Exception {
        PdfReader reader = password == null ? new PdfReader(pdf.getAbsolutePath()) : new PdfReader(pdf.getAbsolutePath(), password.getBytes());
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            text.append(i > 1 ? "|" : "").append(PdfTextExtractor.getTextFromPage(reader, i).trim());
        }
        reader.close();
        return text.toString();
    }

    /** A content Uri for the file, as a document picker hands it to the app. */
    protected static Uri contentUri(File file) {
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.sollemex.www.sollemex.helper.fileprovider", file);
    }

    /** Taps the card and answers the picker it starts with the files. */
    protected static void pick(Activity activity, int cardId, File... files) {
        activity.findViewById(cardId).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent().setData(contentUri(files[0]));
        if (files.length > 1) {
            ClipData clip = ClipData.newRawUri("pdfs", contentUri(files[0]));
            for (int i = 1; i < files.length; i++) {
                clip.addItem(new ClipData.Item(contentUri(files[i])));
            }
            result.setClipData(clip);
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types the values into the dialog's fields, in pairs of id and text, and presses its ok. */
    protected static void fill(Dialog dialog, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) dialog.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
        dialog.findViewById(R.id.ok).performClick();
        idle();
    }

    protected static CharSequence error(Dialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getError();
    }

    /** The text of the snackbar on show, or null. */
    protected static String snackbar(Activity activity) {
        idle();
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** The screen the activity started last, or the action of an intent without one. */
    protected static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName();
    }
}
