/*
 * Boots the app under Robolectric the way a device launcher would and reports what the first
 * screen shows. After resetting process state, it builds MusicMainActivity from a MAIN/LAUNCHER
 * intent and waits for the catalogue. It then pumps the main looper so image loads can land. Last,
 * it measures the decor view, prints its texts and draws it into a PNG.
 */
package com.garnevik.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.garnevik.musicplayer.activity.MusicMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: boots the app under Robolectric from its launcher intent, lets the
 * catalogue load, prints the screen's visible texts and writes target/screen-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        AppTestSupport.resetApp();
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setPackage("com.garnevik.musicplayer");
        // setup() drives the activity through create, start and resume before the catalogue wait.
        Activity main = Robolectric.buildActivity(MusicMainActivity.class, launch).setup().get();
        AppTestSupport.awaitCatalogue();

        // Prints any activity the main screen started by itself.
        Intent next = AppTestSupport.nextStartedActivity(main);
        if (next != null) {
            System.out.println("Also started: " + next.getComponent().getShortClassName());
        }
        // Picasso loads the card images on its own thread and hands them over in batches.
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 25 ms of real sleep and 50 ms of looper time: about half a second
            // for the loading thread and one second of main-thread time.
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("Screen texts: " + AppTestSupport.visibleTexts(root));

        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the target folder must already exist, or
        // the stream throws.
        File png = new File("target/screen-main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
