/*
 * Checks the home-screen behaviour of MainActivity under Robolectric in a 960x540dp landscape
 * configuration with native graphics. Each test first arranges packages, stored choices or time
 * zones, then calls start() and acts through clicks, broadcasts, key events or messages handed to
 * the activity's private handler. Every action idles the main looper before the assertions, so
 * posted work has run. Launches are read from the application's started-activity queue, which
 * next() pops one intent at a time, and a null means the action launched nothing. Restarts go
 * through the same controller, so persisted state is what carries over.
 */
package com.oblavio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblavio.activities.AppsActivity;
import com.oblavio.activities.MainActivity;
import com.oblavio.utils.AppMain;
import com.oblavio.utils.ShareAdapter;
import com.oblavio.views.MainUpView;
import com.oblavio.views.dialogs.HomeAppDialog;
import com.stx.xhb.xbanner.XBanner;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The home screen jobs through MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void tearDown() {
        // controller stays null when a test fails before calling start().
        if (null != controller) {
            controller.pause().stop().destroy();
        }
    }

    /** Layout and binding are real: MAC and version lines, the built-in banner pages, the focus frame. */
    @Test
    public void startShowsHomeScreen() {
        start();
        assertTrue(text(R.id.mac).startsWith("MAC "));
        assertTrue(text(R.id.home_ver_v).contains(String.valueOf(BuildConfig.VERSION_CODE)));
        XBanner banner = view(R.id.ad_bg);
        // Three children are the built-in pages; the first and third are identified by the
        // resource their drawables were loaded from.
        assertEquals(3, banner.getChildCount());
        assertEquals(R.drawable.iv7, resId((ImageView) banner.getChildAt(0)));
        assertEquals(R.drawable.ad3, resId((ImageView) banner.getChildAt(2)));
        assertTrue(view(R.id.mainUpView) instanceof MainUpView);
    }

    /** Time and date are filled at start and follow the clock on a time tick. */
    @Test
    public void clockFollowsTimeTick() {
        // The default time zone is JVM-wide, so it is restored in finally to keep it from leaking
        // into later tests.
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            start();
            assertShowsNow(R.id.time_tv, "HH:mm");
            assertShowsNow(R.id.date_tv, "yyyy-MM-dd EEEE");
            // Moving from UTC to +05:30 shifts the minute by half an hour, so the time text only
            // matches again if the tick redrew it: 10:15 UTC reads 15:45 after the shift.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
            broadcast(new Intent(Intent.ACTION_TIME_TICK));
            assertShowsNow(R.id.time_tv, "HH:mm");
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /** Tiles show their default apps and launch them; a tile without its app opens the chooser. */
    @Test
    public void homeTilesLaunchOrChoose() {
        install("com.globaltv.ml", "ML");
        install("com.globaltv.hk", "HK");
        start();
        // fl5 and fl8 show their default apps once those packages exist; fl6 has none installed,
        // so its title is empty, its click starts nothing and opens the chooser.
        assertEquals("ML", text(R.id.title_tv5));
        assertEquals("HK", text(R.id.title_tv8));
        assertEquals("com.globaltv.ml", click(R.id.fl5).getComponent().getPackageName());
        assertEquals("", text(R.id.title_tv6));
        assertNull(click(R.id.fl6));
        assertTrue(ShadowDialog.getLatestDialog() instanceof HomeAppDialog);
    }

    /** The market one-key broadcast drops the tile's choice; the next start shows the default. */
    @Test
    public void marketOneKeyDropsChoice() {
        install("com.globaltv.ml", "ML");
        install("com.globaltv.hk", "HK");
        // The stored choice is keyed by the view id rendered as text, so fl8 starts out showing ML
        // instead of its default.
        ShareAdapter.getInstance().putString(String.valueOf(R.id.fl8), "com.globaltv.ml");
        start();
        assertEquals("ML", text(R.id.title_tv8));
        // The broadcast names the package in an extra whose key comes from the data string
        // resource; after a restart fl8 shows HK again.
        broadcast(new Intent("global.action.market.onekey").putExtra(app.getString(R.string.data), "com.globaltv.hk"));
        restart();
        assertEquals("HK", text(R.id.title_tv8));
    }

    /** Fixed tiles launch or toast, the ad opens the portal, the top bar opens Settings and My apps and swaps its icon on focus. */
    @Test
    public void fixedTilesAndTopBar() {
        // Outside touch mode requestFocus works on views that are focusable but not focusable in
        // touch mode, which the focus checks at the end rely on.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        start();
        // Before the packages exist, a click starts nothing and shows a toast instead.
        assertNull(click(R.id.fl1));
        assertEquals(app.getString(R.string.market_uninstall), ShadowToast.getTextOfLatestToast());
        assertNull(click(R.id.fl2));
        assertEquals(app.getString(R.string.globaltv_uninstall), ShadowToast.getTextOfLatestToast());
        install("com.globalmarket", "Market");
        install("com.globaltv", "TV");
        assertEquals("com.globalmarket", click(R.id.fl1).getComponent().getPackageName());
        assertEquals("com.globaltv", click(R.id.fl2).getComponent().getPackageName());
        Intent ad = click(R.id.ad);
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals(Uri.parse("http://www.portal.example"), ad.getData());
        assertEquals("com.android.settings.Settings", click(R.id.top_fl3).getComponent().getClassName());
        assertEquals(AppsActivity.class.getName(), click(R.id.top_fl2).getComponent().getClassName());
        ImageView icon = view(R.id.top_iv2);
        // Focus on top_fl2 switches top_iv2 to its focused drawable and shows top_tv2; moving
        // focus to fl5 reverses both.
        assertTrue(view(R.id.top_fl2).requestFocus());
        assertEquals(R.drawable.icon_iv2_focused, resId(icon));
        assertEquals(View.VISIBLE, view(R.id.top_tv2).getVisibility());
        assertTrue(view(R.id.fl5).requestFocus());
        assertEquals(R.drawable.icon_iv2, resId(icon));
        assertEquals(View.INVISIBLE, view(R.id.top_tv2).getVisibility());
    }

    /** The recent row shows launched apps newest first, each once. */
    @Test
    public void recentRowNewestFirst() {
        // install returns the exact icon drawable, so assertSame proves the recent row shows the
        // package manager's icon.
        Drawable ml = install("com.globaltv.ml", "ML");
        Drawable hk = install("com.globaltv.hk", "HK");
        start();
        assertNull(drawable(R.id.recent_iv1));
        click(R.id.fl5);
        click(R.id.fl8);
        // Launching ML then HK gives [HK, ML]; launching ML again gives [ML, HK], and since
        // nothing is duplicated the third slot stays empty.
        restart();
        assertSame(hk, drawable(R.id.recent_iv1));
        assertSame(ml, drawable(R.id.recent_iv2));
        click(R.id.fl5);
        restart();
        assertSame(ml, drawable(R.id.recent_iv1));
        assertSame(hk, drawable(R.id.recent_iv2));
        assertNull(drawable(R.id.recent_iv3));
    }

    /** Image URLs from the server replace the built-in pages and are fetched and shown through Glide. */
    @Test
    public void bannerLoadsServerImages() throws Exception {
        // Any path on the server returns the same 8x8 PNG, and gets counts the requests.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        AtomicInteger gets = new AtomicInteger();
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            gets.incrementAndGet();
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            start();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Bundle data = new Bundle();
            data.putStringArrayList(app.getString(R.string.img_urls_key),
                    new ArrayList<>(Arrays.asList(base + "/a.png", base + "/b.png")));
            // Message 8 carries the two URLs under the key from img_urls_key, and the banner must
            // then hold exactly two pages.
            send(8, data);
            XBanner banner = view(R.id.ad_bg);
            assertEquals(2, banner.getChildCount());
            // The downloads run on real threads, so this polls until both requests have arrived
            // and the first page has a drawable.
            waitFor(() -> gets.get() == 2 && null != ((ImageView) banner.getChildAt(0)).getDrawable());
        } finally {
            server.stop(0);
        }
    }

    /** The marquee shows the server's text for its time in seconds, then hides. */
    @Test
    public void marqueeForItsTime() {
        start();
        View root = view(R.id.scroll_root);
        send(1, null);
        // After message 1 the marquee root is GONE, which makes the change to VISIBLE below
        // observable.
        assertEquals(View.GONE, root.getVisibility());
        Bundle data = new Bundle();
        data.putString(app.getString(R.string.launcher_text), "hello");
        // Waiting 29 seconds keeps it visible and 2 more, 31 in all, hides it, bracketing the 30
        // given here.
        data.putLong(app.getString(R.string.launcher_text_time), 30);
        send(9, data);
        assertEquals(View.VISIBLE, root.getVisibility());
        // content is a private field of the scroll text view, read by reflection.
        assertEquals("hello", ReflectionHelpers.getField(view(R.id.scroll_tv), "content"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(View.VISIBLE, root.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, root.getVisibility());
    }

    /** The network icon follows ethernet, no network and the Wi-Fi level. */
    @Test
    public void networkIcon() {
        start();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ImageView net = view(R.id.net_iv);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(View.VISIBLE, net.getVisibility());
        assertEquals(R.drawable.eth_connect, resId(net));
        // With no active network the icon is hidden instead of showing another drawable.
        shadowOf(cm).setActiveNetworkInfo(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(View.INVISIBLE, net.getVisibility());
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("00:11:22:33:44:55");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // An RSSI of -100 with level 0 gives wifi0, and -50 with level 1 gives wifi3.
        assertEquals(R.drawable.wifi0, wifiIcon(wifi, -100, 0f));
        assertEquals(R.drawable.wifi3, wifiIcon(wifi, -50, 1f));
    }

    /** Digit codes 1127 and 1818 open the test app and the market; Back clears the typed digits. */
    @Test
    public void digitCodes() {
        start();
        // Without the test-tools package the code launches nothing and shows exactly one toast.
        assertNull(type("1127"));
        assertEquals(1, ShadowToast.shownToastCount());
        install("com.kong.apptesttools", "Test");
        install("com.globalmarket", "Market");
        assertEquals(new ComponentName("com.kong.apptesttools", "com.kong.apptesttools.MainActivity"),
                type("1127").getComponent());
        Intent market = type("1818");
        assertEquals("com.globalmarket", market.getComponent().getPackageName());
        assertTrue(market.getBooleanExtra(app.getString(R.string.market_show_hide_kind), false));
        // Back after "11" clears the typed digits, so the following "27" alone matches no code.
        assertNull(type("11B27"));
    }

    /** The app counts as in the background while the home screen is stopped. */
    @Test
    public void backgroundTracking() {
        start();
        assertFalse(AppMain.isBackground());
        controller.pause().stop();
        assertTrue(AppMain.isBackground());
        controller.restart().start().resume();
        assertFalse(AppMain.isBackground());
    }

    private void start() {
        // setup() brings the activity to resumed, and the idle then runs anything it posted while
        // starting.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private void restart() {
        // A full stop and start round trip, so code in onStart and onResume runs again on the same
        // activity.
        controller.pause().stop().restart().start().resume();
        idle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 seconds; each pass sleeps 50 ms of real time and then advances the
        // paused looper by the same 50 ms, so posted results get delivered.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A launchable app with its own label and icon; returns the icon. */
    private Drawable install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The icon is a ColorDrawable built from the label's hash, so each label gets its own
        // drawable object that callers can compare by identity.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            pm.addIntentFilterForActivity(cn, filter);
        } catch (Exception e) {
            // The checked exception from adding the filter is rethrown as an AssertionError, so
            // callers need no throws clause.
            throw new AssertionError(e);
        }
        Drawable icon = new ColorDrawable(label.hashCode());
        pm.setUnbadgedApplicationIcon(pkg, icon);
        return icon;
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Drawable drawable(int id) {
        return ((ImageView) view(id)).getDrawable();
    }

    private static int resId(ImageView view) {
        // Reads the resource id the shadow recorded when the drawable was loaded, which lets tests
        // compare against R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void assertShowsNow(int id, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        long now = System.currentTimeMillis();
        String shown = text(id);
        // The current minute or the one before is accepted, covering a clock that turned over
        // between drawing and checking: "10:59" still passes at 11:00:00.2.
        assertTrue(shown, shown.equals(format.format(new Date(now))) || shown.equals(format.format(new Date(now - 60000))));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    private Intent next() {
        // Pops the oldest recorded start, or returns null when nothing was started since the last
        // pop.
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent click(int id) {
        view(id).performClick();
        idle();
        return next();
    }

    /** Hands a message to the activity's own handler. */
    private void send(int what, Bundle data) {
        // The handler is read from the private mHandler field, so the message is handled exactly
        // as the activity's own messages are; data is attached only when given.
        Handler handler = ReflectionHelpers.getField(activity, "mHandler");
        Message message = handler.obtainMessage(what);
        if (null != data) {
            message.setData(data);
        }
        handler.sendMessage(message);
        idle();
    }

    /** Presses digit keys, B for Back; returns the activity started. */
    private Intent type(String keys) {
        for (char c : keys.toCharArray()) {
            // Digit key codes are consecutive, so '7' maps to KEYCODE_0 + 7, which is KEYCODE_7;
            // 'B' maps to Back.
            int code = 'B' == c ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_0 + c - '0';
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            idle();
        }
        // Only the first launch recorded since the last pop is returned, after all keys have been
        // sent.
        return next();
    }

    /** Robolectric's signal level follows setSignalLevelInPercent, not the RSSI. */
    private int wifiIcon(WifiInfo wifi, int rssi, float level) {
        // Sets the RSSI and the level, sends RSSI_CHANGED_ACTION and idles, then returns the
        // resource behind net_iv.
        shadowOf(wifi).setRssi(rssi);
        ShadowWifiManager.setSignalLevelInPercent(level);
        broadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        return resId(view(R.id.net_iv));
    }
}
