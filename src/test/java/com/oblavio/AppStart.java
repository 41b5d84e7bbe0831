/*
 * Starts a separate JVM running standins.StandIns, then builds MainActivity from a home-screen
 * intent under Robolectric, reports an active ethernet network and lets the main looper run in
 * step with real time. Afterwards it prints the visible texts of the activity window and of each
 * dialog still showing, and writes a PNG of each window into target/start. The child process is
 * created before the activity and destroyed in the finally block, so it ends even when setup or a
 * dump throws.
 */
package com.oblavio;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblavio.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start: stand-in servers in a child JVM, the app as the home screen under Robolectric, the
 * network up as ethernet, the looper run for start.seconds; then the text and a PNG of every window.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.seconds=N] [-Dstart.without=ftp]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started first because startServers only returns once the child's output has closed, so
        // anything the activity contacts during setup can already answer.
        Process servers = startServers();
        try {
            Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            // setup() drives the activity through create, start and resume to a visible window, as
            // a launch would.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, home).setup().get();

            Application app = activity.getApplication();
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The network is set after setup and then announced by CONNECTIVITY_ACTION, so
            // receivers registered during setup see the change arrive as a broadcast.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

            // The looper runs in 100 ms steps: the default of 20 seconds gives 200 steps, and
            // -Dstart.seconds=5 gives 50.
            int steps = Integer.getInteger("start.seconds", 20) * 10;
            for (int i = 0; i < steps; i++) {
                // The real sleep lets background threads make progress, and idleFor then advances
                // the paused looper by the same 100 ms so their posted results and any delayed
                // tasks run.
                Thread.sleep(100);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            }

            File dir = new File("target/start");
            dir.mkdirs();
            // The activity is always window 0; dialogs are numbered from 1, and dismissed ones are
            // skipped without using up a number.
            showWindow(dir, 0, "activity " + activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            int n = 1;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    showWindow(dir, n++, "dialog " + dialog.getClass().getName(), dialog.getWindow().getDecorView());
                }
            }
        } finally {
            servers.destroy();
            // Waiting after destroy means the child has exited before the test returns.
            servers.waitFor();
        }
    }

    /** Starts StandIns in a child JVM and waits for its output to end, which it does once all are up. */
    private static Process startServers() throws Exception {
        // Reuses the running JVM's java binary and classpath, preferring surefire's test classpath
        // when set; jdk.net.hosts.file defaults to stubs/hosts, so the child resolves host names
        // from that file.
        List<String> cmd = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file", "stubs/hosts"),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "standins.StandIns"));
        String without = System.getProperty("start.without");
        // Appended only when set and non-empty: -Dstart.without=ftp adds "--without ftp".
        if (without != null && !without.isEmpty()) {
            cmd.add("--without");
            cmd.add(without);
        }
        // The child's stderr goes straight to the test's console; stdout is read below.
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // Echoes each line and returns only at end of stream, so this blocks until the child
            // closes its stdout or exits.
            for (String line; (line = in.readLine()) != null; ) {
                System.out.println(line);
            }
        }
        return p;
    }

    /** Prints the window's visible texts under a header and writes its PNG. */
    private static void showWindow(File dir, int index, String name, View decor) throws Exception {
        System.out.println("=== window " + index + ": " + name + " ===");
        printTexts(decor);
        // createBitmap rejects a zero width or height, so a window that was never laid out gets
        // its texts but no picture.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // Spaces become dashes: index 1 and "dialog a.B" give "1-dialog-a.B.png".
            File png = new File(dir, index + "-" + name.replace(' ', '-') + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(picture: " + png.getPath() + ")");
        }
    }

    /**
     * Depth-first walk that prunes a whole subtree when its root is INVISIBLE or GONE, so visible
     * children of a hidden group are never printed; TextViews with empty text are skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
