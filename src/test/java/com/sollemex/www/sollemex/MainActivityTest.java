/*
 * Checks the home screen's first start: how many tool cards react to taps, the five drawer
 * entries, the dark theme colours, and that a storage permission denied for good is not asked for
 * again. countClickableCards walks the view tree and counts cards that have click listeners.
 */
package com.sollemex.www.sollemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startShowsTheToolCardsAndTheDrawerInTheDarkTheme() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // 17 cards must have click listeners. Cards without one are not counted.
        assertEquals(17, countClickableCards(activity.findViewById(R.id.modeBackgroundLinear)));
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertEquals(5, drawer.getMenu().size());
        int dark = activity.getResources().getColor(R.color.darkModeBackground);
        assertEquals(dark, ((ColorDrawable) activity.findViewById(R.id.modeBackgroundLinear).getBackground()).getColor());
        // The merge card uses the dark card colour, so cards follow the mode as well as the
        // background.
        assertEquals(activity.getResources().getColor(R.color.darkModeCard), ((CardView) activity.findViewById(R.id.merge)).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void storageDeniedForGoodIsNotAskedForAgain() {
        // Without all-files access the start asks for storage, and the system answers with a
        // denial it will not show the user again.
        AppOpsManager ops = (AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE);
        // Setting the mode to ignored, for this uid and package, is what withholds all-files
        // access.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), "com.sollemex.www.sollemex", AppOpsManager.MODE_IGNORED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        // The result comes back as the system's permission screen returns it: matching arrays of
        // names and results, here a denial of WRITE_EXTERNAL_STORAGE.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        // No further request of any kind follows the permanent denial.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    private static int countClickableCards(View view) {
        // A CardView ends the walk down its branch and counts 1 only with a click listener, so
        // cards nested inside it are never counted.
        if (view instanceof CardView) {
            return view.hasOnClickListeners() ? 1 : 0;
        }
        int count = 0;
        // A view that is neither a card nor a group counts 0.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countClickableCards(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }
}
