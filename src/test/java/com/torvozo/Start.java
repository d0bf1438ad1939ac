/*
 * Follows the launch chain by hand: each Intent that nextStarted reports is resolved to its
 * Activity class and started in turn, so shown ends up holding the screen the chain stops on. That
 * screen's decor view is then drawn at its laid-out size, saved, and its visible texts are printed
 * under the picture's path.
 */
package com.torvozo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torvozo.activity.VisitorActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does, against the stand-in server: the launcher activity is
 * created, then each screen it routes to, and the last one is drawn to target/start.png.
 * Run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {

    @Test
    public void start() throws Exception {
        Activity shown = start(VisitorActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The chain ends when nextStarted gives null, so a screen that starts nothing further is
        // the one that gets drawn.
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            // asSubclass throws ClassCastException if a started component is not an Activity,
            // which stops the run instead of drawing the wrong screen.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = start(type, next);
        }
        waitFor(() -> true);
        View decor = shown.getWindow().getDecorView();
        // Bitmap.createBitmap refuses a width or height of 0, so this throws if the decor view has
        // not been laid out by now.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored by the compressor.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Torvozo shows " + shown.getClass().getSimpleName() + " (" + png.getPath() + ")");
        for (String text : visibleTexts(decor)) {
            System.out.println("  " + text);
        }
    }
}
