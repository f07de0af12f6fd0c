package com.sollemex.www.sollemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startShowsTheToolCardsAndTheDrawerInTheDarkTheme() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(17, countClickableCards(activity.findViewById(R.id.modeBackgroundLinear)));
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertEquals(5, drawer.getMenu().size());
        int dark = activity.getResources().getColor(R.color.darkModeBackground);
        assertEquals(dark, ((ColorDrawable) activity.findViewById(R.id.modeBackgroundLinear).getBackground()).getColor());
        assertEquals(activity.getResources().getColor(R.color.darkModeCard), ((CardView) activity.findViewById(R.id.merge)).getCardBackgroundColor().getDefaultColor());
    }

    private static int countClickableCards(View view) {
        if (view instanceof CardView) {
            return view.hasOnClickListeners() ? 1 : 0;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countClickableCards(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }
}
