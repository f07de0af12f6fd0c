/*
 * Drives the home screen through Robolectric to check its extras: the dark and light mode switch,
 * when the rating dialog appears, the feedback and share intents, web-to-PDF conversion, and the
 * tool list for PDFs that other apps send. The helpers drawer, face and convert act as the user
 * would and then idle the looper, so the screens they start are ready before the asserts run.
 * Launch counts and the mode carry over between activity instances built in one test.
 */
package com.sollemex.www.sollemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.sollemex.www.sollemex.PDF_OPRATIONS.Watermark_activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Installs the WebEngine and PrintSpooler shadows for every test here. The web test reads
 * PrintSpooler.jobName to see what went to printing.
 */
@Config(shadows = {WebEngine.class, PrintSpooler.class})
public class HomeExtrasTest extends AppTestCase {

    // Runs a navigation drawer item as if it were tapped, without opening the drawer, then idles
    // so any screen it starts already exists.
    private static void drawer(MainActivity home, int itemId) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    // With resolveRefs true, value.data holds the resolved colour, which the tests compare with
    // the mode colours.
    private static int windowBackground(android.app.Activity screen) {
        TypedValue value = new TypedValue();
        screen.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
        return value.data;
    }

    @Test
    public void changeModeRecreatesTheHomeScreenAndEveryScreenFollowsTheFlag() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        int dark = home.get().getResources().getColor(R.color.darkModeBackground);
        int light = home.get().getResources().getColor(R.color.lightModeBackground);
        // The app starts dark. changeMode turns it light, and screens opened afterwards, here
        // AboutUs_Activity, follow the same flag.
        assertEquals(dark, windowBackground(home.get()));
        drawer(home.get(), R.id.changeMode);
        assertEquals(light, windowBackground(home.get()));
        // The layout's own background is checked as well as the theme's, since both must follow
        // the mode.
        assertEquals(light, ((ColorDrawable) home.get().findViewById(R.id.modeBackgroundLinear).getBackground()).getColor());
        drawer(home.get(), R.id.aboutus);
        AboutUs_Activity about = follow(home.get(), AboutUs_Activity.class).get();
        assertEquals(light, windowBackground(about));
        // The about text must begin with the app name.
        assertTrue(((TextView) about.findViewById(R.id.text)).getText().toString().startsWith(about.getString(R.string.app_name)));

        // A second toggle goes back to dark, so the item flips the mode rather than setting it.
        drawer(home.get(), R.id.changeMode);
        assertEquals(dark, windowBackground(home.get()));
    }

    /** The rating dialog on show, if any. */
    private static Dialog rating() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only if it is showing and contains the smile_rating view, so a dismissed
        // dialog or some other dialog gives null.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.smile_rating) != null ? dialog : null;
    }

    // Taps the level-th child of the smile rating view. The tests use 0 and 1 as low faces and 4
    // as the top face.
    private static void face(Dialog rating, int level) {
        ((ViewGroup) rating.findViewById(R.id.smile_rating)).getChildAt(level).performClick();
    }

    @Test
    public void theRatingDialogComesOnEverySecondLaunchUntilNotNow() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first launch shows no rating dialog, and the second launch does.
        assertEquals(null, rating());
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog rating = rating();
        // A low face shows the bad-review part and hides the good-rating part. The top face swaps
        // them and relabels the review button.
        face(rating, 1);
        assertEquals(View.VISIBLE, rating.findViewById(R.id.badreview).getVisibility());
        assertEquals(View.GONE, rating.findViewById(R.id.goodrating).getVisibility());
        face(rating, 4);
        assertEquals(View.VISIBLE, rating.findViewById(R.id.goodrating).getVisibility());
        assertEquals(home.getString(R.string.review_button2), ((Button) rating.findViewById(R.id.review)).getText().toString());
        // After the top face, the review button opens the app's store listing for this package.
        rating.findViewById(R.id.review).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.sollemex.www.sollemex", shadowOf(home).getNextStartedActivity().getDataString());

        // The drawer's review item brings the dialog up on demand. With the lowest face, the
        // button sends a mail instead, wrapped so that the mail intent sits in EXTRA_INTENT.
        drawer(home, R.id.review);
        rating = rating();
        face(rating, 0);
        rating.findViewById(R.id.review).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@pdftool.example", mail.getDataString());

        // These are launches three and four; the fourth shows the dialog. After Not now, neither
        // launch five nor launch six shows it, although six would be its turn.
        Robolectric.buildActivity(MainActivity.class).setup();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        rating().findViewById(R.id.notnow).performClick();
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(null, rating());
    }

    @Test
    public void drawerSendsFeedbackAndSharesTheApp() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer(home, R.id.feedback);
        // Feedback and share both start wrapping intents, so the real intent is read from
        // EXTRA_INTENT.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(home.getString(R.string.review_body)));
        drawer(home, R.id.share);
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(home.getString(R.string.share_app_text)));
    }

    /** Taps the web card, types the address and presses convert; the engine then finishes the page. */
    private static Dialog convert(MainActivity home, String url, boolean preview) {
        // Tapping the card opens the address dialog. The preview box then decides between writing
        // a file and printing.
        home.findViewById(R.id.web_to_pdf).performClick();
        Dialog dialog = dialog();
        ((CheckBox) dialog.findViewById(R.id.preview)).setChecked(preview);
        fill(dialog, R.id.url, url);
        // The WebView shadow reports a successful page load, which is what lets conversion go on.
        shadowOf((WebView) home.findViewById(R.id.web)).performSuccessfulPageLoadClientCallbacks();
        idle();
        return dialog;
    }

    @Test
    public void webToPdfWritesThePageOrSendsItToThePrintDialog() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Names each connection WIFI or MOBILE through reflection, the value getTypeName reports,
        // so that the connectivity check finds a named network.
        for (NetworkInfo connection : network.getAllNetworkInfo()) {
            ReflectionHelpers.setField(connection, "mTypeName", connection.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        // A blank address is refused inside the dialog. Text that is not a URL gets past the
        // dialog and is reported in a snackbar.
        Dialog dialog = convert(home, "", false);
        assertEquals(home.getString(R.string.urll_not_blank_error), error(dialog, R.id.url).toString());
        dialog.dismiss();
        convert(home, "not a url", false);
        assertEquals(home.getString(R.string.invalid_url_error), snackbar(home));

        // The file is named after the host alone, and https is added to a bare address. A second
        // page from the same host becomes example.com_(1).pdf instead of overwriting the first.
        convert(home, "example.com/news", false);
        assertEquals("https://example.com/news", pages(new File(downloads, "example.com.pdf"), null));
        convert(home, "example.com", false);
        assertEquals("https://example.com", pages(new File(downloads, "example.com_(1).pdf"), null));

        // With preview checked, the page goes to printing under the job name, and no
        // example.com_(2).pdf is written.
        convert(home, "example.com", true);
        assertEquals("Pdf Tool Document", PrintSpooler.jobName);
        assertFalse(new File(downloads, "example.com_(2).pdf").exists());

        // With every connection disconnected, the card tap itself is refused with the no-internet
        // snackbar.
        for (NetworkInfo connection : network.getAllNetworkInfo()) {
            shadowOf(connection).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        home.findViewById(R.id.web_to_pdf).performClick();
        assertEquals(home.getString(R.string.no_internet_error), snackbar(home));
    }

    @Test
    public void aPdfFromAnotherAppOpensInTheChosenTool() throws Exception {
        // A PDF sent with ACTION_SEND lists all 14 tools. Row 1 leads through the home screen to a
        // page dialog, and entering 1 leaves pages 2 and 3 in sent_Split/sent(2)_Split.pdf.
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, contentUri(pdf("sent.pdf", 3)));
        Select_tool_Activity tools = Robolectric.buildActivity(Select_tool_Activity.class, send).setup().get();
        RecyclerView list = tools.findViewById(R.id.selection_data);
        assertEquals(14, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        follow(tools, MainActivity.class);
        fill(dialog(), R.id.single_pagesNum, "1");
        assertEquals("Page 2|Page 3", pages(new File(downloads, "sent_Split/sent(2)_Split.pdf"), null));

        // ACTION_VIEW with the PDF type must resolve to Select_tool_Activity through the
        // manifest's filters.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(contentUri(pdf("shared.pdf", 2)), "application/pdf");
        assertEquals(Select_tool_Activity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        tools = Robolectric.buildActivity(Select_tool_Activity.class, view).setup().get();
        list = tools.findViewById(R.id.selection_data);
        // Row 13, the last row, starts off screen. Scrolling and idling lay it out, so its view
        // holder exists.
        list.scrollToPosition(13);
        idle();
        View watermarkRow = list.findViewHolderForAdapterPosition(13).itemView;
        assertEquals(tools.getString(R.string.watermark), ((TextView) watermarkRow.findViewById(R.id.textSelection)).getText().toString());
        watermarkRow.performClick();
        // The choice passes through the home screen to Watermark_activity, which gets the shared
        // file's path in its "path" extra.
        MainActivity home = follow(tools, MainActivity.class).get();
        Watermark_activity watermark = follow(home, Watermark_activity.class).get();
        assertEquals("shared.pdf", new File(watermark.getIntent().getStringExtra("path")).getName());
    }
}
