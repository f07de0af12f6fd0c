/*
 * Launches MainActivity from a launcher intent under Robolectric. It walks the laid-out view tree
 * to print the first child text of every CardView, then paints the whole decor view into a bitmap
 * and writes it out as a PNG.
 */
package com.sollemex.www.sollemex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host (Robolectric) as the launcher would, prints the titles of the tool
 * cards on the home screen and saves a screenshot of it as target/home-screen.png. Run with the
 * README's start command; the test run does not include it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.sollemex.www.sollemex", MainActivity.class.getName());
        // setup() takes the activity through create, start, resume and visible, which lays the
        // window out; without it the decor view would measure 0 by 0 and createBitmap would throw.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        View screen = activity.getWindow().getDecorView();
        printCards(screen);

        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // A relative path resolved against the working directory; the target folder must already
        // exist or FileOutputStream throws.
        File file = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printCards(View view) {
        if (view instanceof CardView) {
            // Assumes each card's first child is a TextView, or the cast throws; nothing inside a
            // card is searched further.
            System.out.println("Tool: " + ((TextView) ((CardView) view).getChildAt(0)).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printCards(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
