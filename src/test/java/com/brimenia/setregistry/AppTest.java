package com.brimenia.setregistry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.brimenia.setregistry.networking.VolleySingleton;
import com.brimenia.setregistry.server.LocalServer;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Runs the app as Android would on this host: the local server is up, Firebase is initialised by
 * its init provider, and activities are started from the intents the app itself sends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    // The controllers of the activities started, to move them through their lifecycle
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    protected LocalServer server;

    @Before
    public void startHost() throws Exception {
        server = LocalServer.start(8765);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.brimenia.setregistry.firebaseinitprovider");
    }

    @After
    public void stopHost() throws Exception {
        server.stop();
        controllers.clear();
        FirebaseApp.clearInstancesForTest();
        // Each test is a new process with new folders: FileProvider's static cache of roots goes.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Restarts the local server on a copy of its seed data changed by the edit. */
    protected void restartServer(Consumer<JsonObject> edit) throws Exception {
        server.stop();
        Path dir = Files.createTempDirectory("seed");
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(seed);
        Files.write(dir.resolve("seed.json"), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("server.data", dir.toString());
        try {
            server = LocalServer.start(8765);
        } finally {
            System.clearProperty("server.data");
        }
    }

    /**
     * Calls the local server as the member with the token (null: none), as another device of theirs
     * or the website would: the path is an API resource or a whole URL, a form is posted. Returns
     * the body of the answer, which must be 200.
     */
    protected static String http(String path, String token, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(new URL("http://127.0.0.1:8765/api/"), path).openConnection();
            if (token != null) {
                c.setRequestProperty("X-Member-Token", token);
            }
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            assertEquals(200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 15 s. */
    protected static void idleUntil(BooleanSupplier done) {
        idleUntil(done, 15000);
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most the time given. */
    protected static void idleUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Stores a signed-in member's token as the login does, past the first launch. */
    protected static void signIn(String token) {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences(ctx.getString(R.string.local_only_prefs_key), Context.MODE_PRIVATE).edit()
                .putBoolean(ctx.getString(R.string.isFirstLaunchKey), false)
                .putString(ctx.getString(R.string.accessTokenKey), token).commit();
    }

    /** Launches the manifest's launcher activity. */
    protected static Activity launch() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        return start(intent);
    }

    /** Starts the app as the member with the token and returns the main screen it routes to. */
    protected static MainActivity startSignedIn(String token) {
        signIn(token);
        return (MainActivity) next(launch());
    }

    /** Opens the navigation drawer and taps the entry with the label. */
    protected static void tapDrawer(MainActivity main, int label) {
        BaseApplication.getNavDrawer().openDrawer();
        RecyclerView list = layout(BaseApplication.getNavDrawer().getRecyclerView());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.findViewHolderForAdapterPosition(i).itemView.findViewsWithText(found, RuntimeEnvironment.getApplication().getString(label), View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + RuntimeEnvironment.getApplication().getString(label));
    }

    /** Lays the list out on a tall screen so that all its rows have views. */
    protected static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 5000);
        return list;
    }

    /** Starts the activity an intent names, as the system would. */
    protected static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Pauses the started activity and resumes it, as a visit to another screen and back does. */
    protected static void leaveAndReturn(Activity activity) {
        controllers.get(activity).pause().resume();
    }

    /** Leaves the activity for good, as the back button does: it stops and is destroyed. */
    protected static void close(Activity activity) {
        controllers.remove(activity).pause().stop().destroy();
    }

    /** Recreates the started activity, as a rotation or the system reclaiming it does, and returns the new one. */
    protected static Activity recreate(Activity activity) {
        ActivityController<? extends Activity> controller = controllers.remove(activity).recreate();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Runs the action while the app's requests wait unanswered, as on a slow network, then lets them go. */
    protected static void slowNetwork(Runnable action) {
        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        queue.stop();
        try {
            action.run();
        } finally {
            queue.start();
        }
    }

    /** Runs the main looper (and its clock) for the time given, as a user who waits. */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** Waits until the activity starts another one and starts that one. */
    protected static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(started[0]);
    }
}
