/*
 * Drives the app chooser dialogs, the bottom app bar, the My apps and Recent grids and the
 * page-type apps dialog through MainActivity under Robolectric. Before each test three launchable
 * packages are installed through the shadow package manager and the activity is built and idled.
 * Tests act through clicks, key events and package broadcasts, idling the main looper after each,
 * and read results from dialog adapters, view tags, titles and the queue of started intents.
 * started() pops that queue, so every launch must be taken in the order it happened before a later
 * one can be checked.
 */
package com.oblavio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.oblavio.activities.AppsActivity;
import com.oblavio.activities.MainActivity;
import com.oblavio.data.App;
import com.oblavio.utils.PageType;
import com.oblavio.views.dialogs.BottomAppDialog;
import com.oblavio.views.dialogs.HomeAppDialog;
import com.oblavio.views.dialogs.HomeAppsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsScreensTest {
    /**
     * Already in the order Collections.sort gives the labels, so it compares equal to sorted()
     * whatever order an adapter uses.
     */
    private static final List<String> ALL = Arrays.asList("One", "Three", "Two");
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Installed before the activity is built, so its first query for launchable apps finds all
        // three.
        install("a.one", "One");
        install("a.two", "Two");
        install("a.three", "Three");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        // Winds the activity down in lifecycle order after each test.
        controller.pause().stop().destroy();
    }

    /** An empty tile or MENU opens the chooser; the pick fills the tile, survives a restart; Back keeps it. */
    @Test
    public void tileChooser() {
        View fl5 = activity.findViewById(R.id.fl5);
        // A null tag means no app is assigned; once one is picked the tag holds its package name,
        // as the last assertion shows.
        assertNull(fl5.getTag());
        fl5.performClick();
        Dialog chooser = shown(HomeAppDialog.class);
        assertEquals(ALL, sorted(list(chooser)));
        click(list(chooser), "Two");
        assertFalse(chooser.isShowing());
        assertEquals("Two", text(R.id.title_tv5));

        // The new activity instance must restore the pick on its own, so the title check after
        // recreate shows it was persisted.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals("Two", text(R.id.title_tv5));
        fl5 = activity.findViewById(R.id.fl5);
        fl5.performClick();
        // Clicking a tile that has an app launches that app instead of opening the chooser.
        assertEquals("a.two", started().getComponent().getPackageName());

        // MENU on a tile that already has an app reopens the chooser, and the new pick replaces
        // the old one.
        keyDown(R.id.fl5, KeyEvent.KEYCODE_MENU);
        chooser = shown(HomeAppDialog.class);
        click(list(chooser), "Three");
        assertEquals("Three", text(R.id.title_tv5));

        keyDown(R.id.fl5, KeyEvent.KEYCODE_MENU);
        chooser = shown(HomeAppDialog.class);
        // Back closes the chooser without a pick, so both the title and the tag keep the earlier
        // choice.
        back(chooser);
        assertFalse(chooser.isShowing());
        assertEquals("Three", text(R.id.title_tv5));
        assertEquals("a.three", fl5.getTag());
    }

    /** DOWN opens the bar of launchable apps, kept current on install/removal; click launches; Back ends it. */
    @Test
    public void bottomBar() throws Exception {
        // Focus must be on fl4 for DOWN to open the bar; keyDown asserts that requestFocus
        // succeeded.
        keyDown(R.id.fl4, KeyEvent.KEYCODE_DPAD_DOWN);
        Dialog bar = shown(BottomAppDialog.class);
        // The scroll view's first child is the row holding one child per launchable app, each
        // tagged with its package name.
        ViewGroup row = (ViewGroup) find(bar.getWindow().getDecorView(), HorizontalScrollView.class).getChildAt(0);
        assertEquals(3, row.getChildCount());

        install("a.four", "Four");
        // The row is counted only after the ADDED broadcast has been delivered and the looper
        // idled, and it must grow from 3 to 4.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "a.four");
        assertEquals(4, row.getChildCount());
        assertNotNull(row.findViewWithTag("a.four"));
        uninstall("a.one");
        // uninstall also broadcasts REMOVED, taking the row from 4 back to 3.
        assertEquals(3, row.getChildCount());
        assertNull(row.findViewWithTag("a.one"));

        row.findViewWithTag("a.four").performClick();
        assertEquals("a.four", started().getComponent().getPackageName());

        back(bar);
        assertFalse(bar.isShowing());
        // With the bar closed, this package's label shows up in fl4's title, while the closed
        // bar's row gets no view for it.
        install("com.playback.global", "Playback");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.playback.global");
        assertEquals("Playback", text(R.id.title_tv4));
        assertNull(row.findViewWithTag("com.playback.global"));
    }

    /** My apps lists and launches the launchable apps; Recent lists launched apps newest first, live. */
    @Test
    public void myAppsAndRecent() {
        // Robolectric only records started activities, so grid() builds AppsActivity from the
        // captured intent to show what would open.
        activity.findViewById(R.id.top_fl2).performClick();
        GridView grid = grid(started());
        assertEquals(ALL, sorted(grid));
        click(grid, "One");
        assertEquals("a.one", started().getComponent().getPackageName());
        activity.launchApp("a.three");
        // Pops the launch of a.three so that the next started() returns the intent for the Recent
        // screen.
        started();

        activity.findViewById(R.id.history_fl).performClick();
        grid = grid(started());
        // Newest first: a.three was launched after a.one, and Two, never launched, is absent.
        assertEquals(Arrays.asList("Three", "One"), names(grid));
        uninstall("a.three");
        // Removing a.three while the grid is showing shrinks it to ["One"] without rebuilding the
        // screen.
        assertEquals(Collections.singletonList("One"), names(grid));
    }

    /** The apps dialog of a page type is filled through onResponse; a click launches and closes it. */
    @Test
    public void homeAppsDialog() {
        activity.showHomeAppsDialog(PageType.MY_APP_TYPE.ordinal());
        Dialog dialog = shown(HomeAppsDialog.class);
        assertEquals(ALL, sorted(list(dialog)));
        click(list(dialog), "Two");
        assertEquals("a.two", started().getComponent().getPackageName());
        assertFalse(dialog.isShowing());

        activity.showHomeAppsDialog(PageType.RECENT_TYPE.ordinal());
        // Only Two was launched earlier in this test, so Recent holds just that one entry.
        assertEquals(Collections.singletonList("Two"), names(list(shown(HomeAppsDialog.class))));
    }

    private void uninstall(String pkg) {
        // The launcher activity and the package are both removed before REMOVED is sent, so
        // anything the receiver queries no longer finds the app.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(pkg, pkg + ".Main"));
        shadowOf(app.getPackageManager()).removePackage(pkg);
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, pkg);
    }

    /**
     * Each package gets one activity, pkg + ".Main", with a MAIN/LAUNCHER filter so launcher
     * queries list it; nonLocalizedLabel supplies the name without any resources.
     */
    private static void install(String pkg, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        spm.installPackage(info);
        spm.addActivityIfNotPresent(cn);
        spm.addIntentFilterForActivity(cn, filter);
    }

    private void packageBroadcast(String action, String pkg) {
        // Package broadcasts carry the package in a "package:" URI, e.g. "package:a.four".
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        idle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Pops the oldest recorded start; a click that launched nothing fails here, not later.
     */
    private Intent started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles first so that a posted show() has run; the latest dialog must both have the expected
     * type and still be showing.
     */
    private static Dialog shown(Class<? extends Dialog> type) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(type.isInstance(dialog) && dialog.isShowing());
        return dialog;
    }

    private void keyDown(int id, int keyCode) {
        // Only ACTION_DOWN is sent, to the activity, which passes it to the focused view.
        assertTrue(activity.findViewById(id).requestFocus());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /**
     * Both halves are sent because a dialog acts on Back when the key comes up, after the down has
     * started tracking it.
     */
    private static void back(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static GridView grid(Intent intent) {
        // Builds and sets up the target activity from the intent, as the system would on launch.
        AppsActivity apps = Robolectric.buildActivity(AppsActivity.class, intent).setup().get();
        return find(apps.getWindow().getDecorView(), GridView.class);
    }

    private static AdapterView<?> list(Dialog dialog) {
        return find(dialog.getWindow().getDecorView(), AdapterView.class);
    }

    /**
     * Every adapter item is cast to App, so this fails on an adapter holding anything else.
     */
    private static List<String> names(AdapterView<?> view) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            names.add(((App) view.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static List<String> sorted(AdapterView<?> view) {
        List<String> names = names(view);
        Collections.sort(names);
        return names;
    }

    /**
     * The item view is built fresh through getView with no view to reuse, and the position also
     * serves as the row id; a name not in the list yields index -1.
     */
    private static void click(AdapterView<?> view, String name) {
        int i = names(view).indexOf(name);
        view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
        idle();
    }

    /**
     * Depth-first pre-order search that returns the first view of the type, the root itself
     * included, or null when none matches.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }
}
