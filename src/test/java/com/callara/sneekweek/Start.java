package com.callara.sneekweek;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callara.sneekweek.database.datasource.SpotDataSource;
import com.callara.sneekweek.database.datasource.UserDataSource;

import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host, Robolectric, against the replacement servers, prints the
 * texts on screen and saves target/screen.png. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    @Test
    public void start() throws Exception {
        // The first launch registers the user; opened again, the app syncs and draws the spots.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second launch takes the sync path only once the first has stored a user, so it waits
        // for that.
        Fixtures.await(() -> new UserDataSource(first).getUser() != null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for stored spots, so the screenshot shows them on the map.
        Fixtures.await(() -> new SpotDataSource(activity).getSpots().size() > 0);
        View root = activity.getWindow().getDecorView();
        print(root);
        // Uses the size the decor view was laid out to. A width or height of 0 makes createBitmap
        // throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, and target/ must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so its children are not printed even if they are
        // visible.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
