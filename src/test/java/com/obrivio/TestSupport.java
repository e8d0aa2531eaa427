package com.obrivio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrivio.listener.NativeAdListener;
import com.obrivio.stub.AdServerStub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: the stand-in server, a fresh library state, waiting on the main looper, and a listener that records. */
final class TestSupport {
    static final String SERVER = startServer();

    private static String startServer() {
        try {
            return AdServerStub.start(new File("stubs/data"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clears the static state the library keeps for the life of its process, as a new process would start. */
    static void freshProcess() throws Exception {
        // Loads the native graphics runtime and its class references on the main thread before the pool
        // threads decode images.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsToBuffer(ByteBuffer.allocate(bitmap.getByteCount()));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new ByteArrayOutputStream());
        setStatic("com.obrivio.impl.manager.AdManager", "initialized", false);
        setStatic("com.obrivio.impl.net.AdLoader", "cachedAds", null);
        setStatic("com.obrivio.impl.net.AdLoader", "lastFetchTime", 0L);
        setStatic("com.obrivio.impl.config.ConfigManager", "instance", null);
        setStatic("com.obrivio.impl.store.AlarmScheduler", "instance", null);
        setStatic("com.obrivio.impl.store.AdCacheManager", "instance", null);
        setStatic("com.obrivio.impl.track.db.SessionMonitor", "instance", null);
        setStatic("com.obrivio.impl.net.BatchLoader", "cachedBatch", null);
        received();
    }

    private static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** What the stand-in received since the last call, one request a line. */
    static List<String> received() {
        try (InputStream in = new URL(SERVER + "/_received").openStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split("\n")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the stand-in has received requests to each path, and returns all it received. */
    static List<String> awaitHits(String... paths) {
        List<String> all = new ArrayList<>();
        await("hits on " + Arrays.toString(paths), () -> {
            all.addAll(received());
            for (String path : paths) {
                if (count(all, path) == 0) {
                    return false;
                }
            }
            return true;
        });
        return all;
    }

    static long count(List<String> requests, String path) {
        return requests.stream().filter(r -> r.split(" ")[1].split("\\?")[0].equals(path)).count();
    }

    /** The views of the tree of the given class, depth first. */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /** The texts of the tree's text views. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : find(root, TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** A listener of either kind that records each event as a word. */
    static final class Events implements IAdListener, NativeAdListener {
        final List<String> events = new ArrayList<>();
        Object loaded;

        @Override
        public void onAdLoadFinish(Object view) {
            loaded = view;
            events.add("loaded");
        }

        @Override
        public void onAdLoadFinish(List<Ad> ads) {
            onAdLoadFinish((Object) ads);
        }

        @Override
        public void onAdError(AdError error) {
            events.add(error.name());
        }

        @Override
        public void onAdShowed() {
            events.add("showed");
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        boolean any() {
            return !events.isEmpty();
        }
    }
}
