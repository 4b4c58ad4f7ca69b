/*
 * The test reads whichever database file the firebase.database property names, or the default file
 * when the property is unset, so the printed line shows the profile that this file makes the
 * activity store. NATIVE graphics mode lets the decor view draw real pixels into the bitmap.
 */
package com.syravio.blocker;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the app: creates the launcher activity as the host does, prints the stored profile and saves the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SharedPreferences prefs = home.prefs;
        System.out.println("profile_id=" + prefs.getInt("profile_id", 0)
                + " dns1=" + prefs.getString("dns1", null) + " dns2=" + prefs.getString("dns2", null));
        View screen = home.getWindow().getDecorView();
        // setup has already laid out the window, so the decor view's size gives a bitmap the size
        // of the screen.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream creates no folders, so the target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved as target/home.png");
    }
}
