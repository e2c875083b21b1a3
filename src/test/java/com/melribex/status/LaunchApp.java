/*
 * Robolectric run that creates the launcher activity, walks its decor view tree to print the text
 * of every shown TextView, and renders the decor view into an ARGB bitmap. The bitmap is written
 * as a PNG under target, so that folder must exist in the working directory.
 */
package com.melribex.status;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melribex.status.activity.fv_LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts the app from its launcher under Robolectric, prints the texts on the screen and saves a
 * picture of it as target/launcher.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        fv_LauncherActivity activity = Robolectric.setupActivity(fv_LauncherActivity.class);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Sized to the decor view's laid-out size; createBitmap throws if either side is zero.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(screen));
        // A relative path, resolved against the process working directory.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/launcher.png");
    }

    private void printTexts(View view) {
        // isShown is false when the view or any of its ancestors is not visible, so hidden texts
        // are skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("Screen text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in index order, so the text is printed in
            // layout-tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
