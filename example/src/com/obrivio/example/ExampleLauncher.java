/*
 * Starts the stub server and warms up bitmap handling on the main thread. It then builds
 * ExampleActivity under Robolectric and pumps the main looper until all four ads report loaded.
 * Next it takes the intent that the interstitial's show() started, builds that ObriVioActivity
 * itself, and gives it time to draw. Last, it renders both windows to PNG files.
 */
package com.obrivio.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obrivio.ObriVioActivity;
import com.obrivio.stub.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Runs the example host under Robolectric against the stand-in server, and writes what its screen
 * and the interstitial page show to target/example-screen.png and target/example-interstitial.png.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        // Started before the activity is built, so the four loads issued in its onCreate find the
        // server running.
        System.out.println("stand-in server: " + AdServerStub.start(new File("stubs/data")));
        // The native graphics runtime and its class references are loaded on the main thread before
        // the library decodes images on its pool threads.
        Bitmap warm = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        warm.copyPixelsToBuffer(ByteBuffer.allocate(warm.getByteCount()));
        warm.compress(Bitmap.CompressFormat.PNG, 100, new ByteArrayOutputStream());

        ExampleActivity screen = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Polls for up to 15 seconds. The assertion on the next line turns a timeout into a test
        // failure, since idleFor returns quietly.
        idleFor(15000, () -> screen.loaded.size() == 4);
        assertEquals(4, screen.loaded.size());

        // Robolectric records started activities instead of launching them, so the test fetches
        // the intent and builds the page itself. If nothing was started, this returns null and the
        // next line fails.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ObriVioActivity.class.getName(), page.getComponent().getClassName());
        Activity interstitial = Robolectric.buildActivity(ObriVioActivity.class, page).setup().get();
        // The condition is never true, so this idles the full 1.5 seconds and lets the page load
        // and draw before it is captured.
        idleFor(1500, () -> false);

        write(screen, new File("target/example-screen.png"));
        write(interstitial, new File("target/example-interstitial.png"));
    }

    /**
     * Runs the main looper's queued tasks, then sleeps 20 ms, until the deadline passes or done
     * returns true. done is checked before each pass, so a condition that is already true skips
     * idling entirely.
     */
    private static void idleFor(long millis, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void write(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size. A width or height of zero would make createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Try-with-resources closes the file even if compress throws. The target directory must
        // already exist, or FileOutputStream throws FileNotFoundException.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
