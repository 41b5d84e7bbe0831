/*
 * Robolectric tests that drive MainActivity's login chain against small HttpServer instances, each
 * bound to its own loopback address on port 80. serve records every request into the shared
 * requests list, and calls filters those records into the JSON bodies posted to the API path.
 * start builds the activity and then fakes an ethernet connection, and await polls a condition
 * while idling the main looper so that posted UI work runs. LoginParser and DBMgr are singletons
 * that outlive a test, so tearDown releases them after stopping the activity and the servers.
 */
package com.oblavio;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalsavex.db.cls.DBMgr;
import com.jalsavex.handlers.LoginParser;
import com.jalsavex.utils.LibUtils;
import com.oblavio.activities.MainActivity;
import com.oblavio.exglib.ExActCls;
import com.oblavio.utils.APPLib;
import com.oblavio.views.dialogs.ChangePsDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The login, registration, IP and update jobs as MainActivity reaches them. */
@RunWith(RobolectricTestRunner.class)
public class LoginChainTest {
    /**
     * Each server binds one of these addresses, so the first field of a recorded request tells
     * which host answered; an address with no server refuses connections, which is how a host is
     * made to look down.
     */
    private static final String API1 = "127.0.0.1", API2 = "127.0.0.2", IP = "127.0.0.3";
    private static final String API = "/api/wk36h8dv";
    /**
     * A reply with a non-zero code and no data; the tests expect it to end in an activation or
     * registration-state dialog.
     */
    private static final String REFUSE = "{\"code\":10502,\"msg\":\"x\"}";
    private static final byte[] APK = "apk-bytes".getBytes(UTF_8);
    /**
     * Splitting on "," alone leaves a leading space on the second and third entries ("
     * launcher_text_time"), which is why the time stamp loop trims each tag; COUNTS keeps the same
     * spacing.
     */
    private static final List<String> TAGS = Arrays.asList("launcher_text, launcher_text_time, launcher_ads_img".split(","));
    private static final List<String> COUNTS = Arrays.asList("1, 1, 0".split(","));

    private final List<HttpServer> servers = new ArrayList<>();
    /**
     * Handler threads add records while the test thread reads them, so the list is synchronized
     * and calls() also locks it while iterating.
     */
    private final List<String[]> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Counted down once, after a /json reply has been sent; given as the gate of a server, it
     * holds that server's API reply until the IP lookup has been answered.
     */
    private final CountDownLatch ipServed = new CountDownLatch(1);
    private ActivityController<MainActivity> controller;

    /**
     * The activity is torn down before its servers stop, and both singletons are released so the
     * next test starts from fresh state; DBMgr.ins is only set in tests that open the database,
     * hence the null check.
     */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        for (HttpServer server : servers) {
            server.stop(0);
        }
        LoginParser.Ins().release();
        if (DBMgr.ins != null) {
            DBMgr.ins.release();
        }
    }

    /** api1 down, api2 refuses: one signed login at api2, activation dialog and MAC line with place and IP. */
    @Test
    public void refusalFailsOverAndShowsActivation() throws Exception {
        // No server is bound at API1, so the login there fails; API2's refusal waits on ipServed,
        // so place and IP are known before the dialog text is built.
        serve(API2, REFUSE, ipServed);
        serve(IP, "{\"ip\":\"203.0.113.7\",\"place\":\"Testville\"}", null);
        MainActivity a = start(true);
        TextView mac = a.findViewById(R.id.mac);
        String expectedMac = "MAC " + LibUtils.getMac(a).toUpperCase() + "\nTestville 203.0.113.7";
        await(() -> expectedMac.equals(mac.getText().toString()));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String version = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
        assertEquals(a.getString(R.string.no_act_tips, version, a.getString(R.string.unregistered),
                LibUtils.getMac(a), "Testville", "203.0.113.7"), shadowOf(d).getMessage().toString());
        assertTrue(d.isShowing());
        List<JsonObject> logins = calls(API2);
        assertEquals(1, logins.size());
        JsonObject login = logins.get(0);
        assertEquals("client.login", login.get("method").getAsString());
        assertEquals("globalhome", login.getAsJsonObject("params").get("app_id").getAsString());
        JsonObject system = login.getAsJsonObject("system");
        // The nonce is in milliseconds and time in seconds: a nonce of 5123 must come with a time
        // of 5.
        assertEquals(system.get("nonce").getAsLong() / 1000, system.get("time").getAsLong());
        // The signature must be 32 lowercase hex characters.
        assertTrue(system.get("sign").getAsString().matches("[0-9a-f]{32}"));
    }

    /** A success reply sets the token schedule, caches hosts and api, stores the tags; duration 0 expires. */
    @Test
    public void successReplyIsStored() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        LoginParser p = parser(ctx);
        // Second-based time; reply() puts a token expiry 1000 seconds past it.
        long now = System.currentTimeMillis() / 1000;
        p.parse(ctx, reply(now, 30, "hi"), TAGS, COUNTS);
        assertTrue(p.isLoginOK());
        assertEquals(30, p.getExpireDays());
        // The expected sleep is written as 1,000,000 minus 130,000, which is 870,000 milliseconds.
        assertEquals(1000_000 - 130_000, p.getSleepTime());
        String root = LibUtils.getDevRootPath(ctx, true);
        // The host cache holds one URL per line, each ending in a newline.
        assertEquals("http://127.0.0.1\n", LibUtils.rStringForPath(root + "/.glib_host"));
        assertEquals("/v2", LibUtils.rStringForPath(root + "/.glib_api"));
        assertEquals("http://127.0.0.1", p.getCurDataHost());

        DBMgr db = DBMgr.Ins(ctx);
        assertEquals("hi", db.queryExDataForKey("launcher_text").getValue());
        assertEquals("30", db.queryExDataForKey("launcher_text_time").getValue());
        assertEquals("/a.png", db.queryExDataForKey("launcher_ads_img").getValue());
        long stamp = db.queryInfoForKey("launcher_text").getTimeStamp();
        for (String tag : TAGS) {
            assertEquals(stamp, db.queryInfoForKey(tag.trim()).getTimeStamp());
        }
        // Feeding the first stamp back as the previous parse time makes the second parse compare
        // against it; the sleep lets a new stamp differ from the old one.
        assertTrue(stamp > p.getPrevParseTimeStamp());
        p.setPrevParseTimeStamp(stamp);
        Thread.sleep(5);
        p.parse(ctx, reply(now, 30, "ho"), TAGS, COUNTS);
        // Only launcher_text changed ("hi" to "ho"), so only its stamp moves, and the other two
        // tags keep the first stamp.
        assertTrue(db.queryInfoForKey("launcher_text").getTimeStamp() > stamp);
        assertEquals(stamp, db.queryInfoForKey("launcher_text_time").getTimeStamp());
        assertEquals(stamp, db.queryInfoForKey("launcher_ads_img").getTimeStamp());

        p.release();
        // Two cached hosts are written; the new parser counts 4 hosts, the two given to initHost
        // plus the two cached lines, and the current API host carries the cached "/v2" path.
        LibUtils.wString2Path(root + "/.glib_host", "http://127.0.0.1\nhttps://127.0.0.9\n");
        p = parser(ctx);
        assertEquals(4, p.getCurApiHostNum());
        assertEquals("http://api1.tvservice.example/v2", p.getCurApiHost());
        // A duration of 0 still counts as a successful login, with 0 days left.
        p.parse(ctx, reply(now, 0, "hi"), TAGS, COUNTS);
        assertTrue(p.isLoginOK());
        assertEquals(0, p.getExpireDays());
    }

    /** Tags a reply stored, read by LoginTask's tag check, show the marquee text and the banner from the data host. */
    @Test
    public void storedTagsShowMarqueeAndBanner() throws Exception {
        // A refusing API1 is in place so the activity's own login gets an answer; start(false)
        // sends no connectivity broadcast.
        serve(API1, REFUSE, null);
        MainActivity a = start(false);
        parser(a).parse(a, reply(System.currentTimeMillis() / 1000, 30, "hi"), TAGS, COUNTS);
        // LoginTask is a non-public inner class, so it is built by reflection with the ExActCls
        // singleton as its outer instance, the activity's mHandler field and three null strings.
        Object task = ReflectionHelpers.callConstructor(Class.forName("com.oblavio.exglib.ExActCls$LoginTask"),
                from(ExActCls.class, ExActCls.Ins()), from(Context.class, a),
                from(Handler.class, ReflectionHelpers.getField(a, "mHandler")), from(String.class, null),
                from(String.class, null), from(String.class, null), from(boolean.class, false));
        ReflectionHelpers.callInstanceMethod(task, "checkDataTagUpdated");
        // Idling runs the messages the tag check posted to the activity's handler.
        shadowOf(getMainLooper()).idle();
        assertEquals("hi", ReflectionHelpers.getField(a.findViewById(R.id.scroll_tv), "content"));
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.ad_bg)).getChildCount());
        await(() -> requests.stream().anyMatch(r -> r[1].equals("GET /a.png")));
    }

    /** A key volume mounted after an unregistered refusal sends factory.register; its refusal shows, as does a reply that is no JSON. */
    @Test
    public void mountedKeyRegisters() throws Exception {
        serve(API1, REFUSE, null);
        MainActivity a = start(true);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        mount(a);
        assertFalse(refusal.isShowing());
        List<JsonObject> calls = calls(API1);
        // The first call is the refused login; the second is the registration built from the key
        // file "add-123-456", giving method add and client_id 123.
        assertEquals(2, calls.size());
        JsonObject reg = calls.get(1);
        assertEquals("factory.register", reg.get("method").getAsString());
        JsonObject params = reg.getAsJsonObject("params");
        assertEquals("add", params.get("method").getAsString());
        assertEquals("123", params.get("client_id").getAsString());
        assertEquals("globalhome", params.get("app_id").getAsString());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertTrue(shadowOf(d).getMessage().toString().contains(a.getString(R.string.unregistered)));

        // Index 0 is API1's server, the only one; a new server on the same address answers with
        // HTML, and the dialog shows -1 as the result code.
        servers.remove(0).stop(0);
        serve(API1, "<html><head><title>502 Bad Gateway</title></head></html>", null);
        mount(a);
        assertFalse(d.isShowing());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(": -1\n"));
    }

    /** 0000 before any login starts one and shows the state; after Back, 0000 shows the cached state. */
    @Test
    public void zeroCodeShowsRegistrationState() throws Exception {
        serve(API1, REFUSE, null);
        MainActivity a = start(false);
        // Without the connectivity broadcast no login has run yet, so typing 0000 starts the one
        // login that is counted.
        type(a, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0);
        await(() -> regStateDialogs(a) == 1);
        assertEquals(1, calls(API1).size());

        // Back closes the state dialog; the second 0000 adds a dialog without a second API call,
        // so the state comes from the cached result.
        type(a, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0);
        await(() -> regStateDialogs(a) == 2);
        assertEquals(1, calls(API1).size());
    }

    /** Four failed logins offer "Input user info"; the ID and password typed there go out in the next login. */
    @Test
    public void userInfoIsUsedForLogin() throws Exception {
        // No server is bound at all, so every login fails; the longer timeout leaves room for the
        // four failed attempts.
        MainActivity a = start(true);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 60);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getMessage().toString().contains(a.getString(R.string.login_err_tips)));
        assertEquals(a.getString(R.string.input_user_info), d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        ChangePsDialog change = (ChangePsDialog) ShadowDialog.getLatestDialog();
        assertTrue(change.isShowing());
        ((TextView) change.findViewById(R.id.change_id_input)).setText("1234");
        ((TextView) change.findViewById(R.id.change_ps_input)).setText("5678");
        // The server starts only after the dialog, so the submitted login is the first call it
        // records.
        serve(API1, REFUSE, null);
        change.findViewById(R.id.change_ps_submit).performClick();
        await(() -> calls(API1).size() == 1);
        JsonObject params = calls(API1).get(0).getAsJsonObject("params");
        assertEquals("1234", params.get("client_id").getAsString());
        assertEquals("5678", params.get("password").getAsString());
        // The refusal of that login replaces the error dialog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
    }

    /** The update for a missing app is downloaded from the reply's data host and installed; installed versions skip. */
    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        // The old app is installed at version 3, the same version the reply lists, so it is
        // skipped; the new app is missing and gets downloaded.
        Application ctx = RuntimeEnvironment.getApplication();
        PackageInfo old = new PackageInfo();
        old.packageName = "com.example.oldapp";
        old.setLongVersionCode(3);
        shadowOf(ctx.getPackageManager()).installPackage(old);
        serve(API1, "{\"code\":10502,\"msg\":\"x\",\"data\":{\"server\":{\"hosts\":[{\"url\":\"http://127.0.0.1\"}]},\"update\":["
                + "{\"packagename\":\"com.example.oldapp\",\"version\":3,\"url\":\"old.apk\"},"
                + "{\"packagename\":\"com.example.newapp\",\"version\":2,\"url\":\"app.apk\"}]}}", null);
        start(true);
        PackageInstaller installer = ctx.getPackageManager().getPackageInstaller();
        await(() -> !installer.getAllSessions().isEmpty());
        // The download is saved under the device root path with the file name from the update's
        // url field.
        assertArrayEquals(APK, Files.readAllBytes(new File(LibUtils.getDevRootPath(ctx, true), "app.apk").toPath()));
        assertTrue(requests.stream().noneMatch(r -> r[1].endsWith("old.apk")));
        // the session exists before the task commits it; until then it has no status receiver to answer
        await(() -> {
            try {
                shadowOf(installer).setSessionSucceeds(installer.getAllSessions().get(0).getSessionId());
                return true;
            } catch (NullPointerException notCommittedYet) {
                return false;
            }
        });
        // A succeeded session must lead to this broadcast action.
        assertTrue(shadowOf(ctx).getBroadcastIntents().stream()
                .anyMatch(i -> "com.jalsavex.action.INSTALL_RESULT".equals(i.getAction())));
    }

    /** Mounts a volume holding init_key.txt and waits for the next activation dialog. */
    private static void mount(MainActivity a) throws Exception {
        // Kept so the wait below can spot a dialog different from the one already shown.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        File storage = new File("/storage");
        // made records whether /storage was created here, so that only then is it removed.
        boolean made = storage.mkdir();
        // nanoTime gives each mount a fresh volume directory name.
        File volume = new File(storage, "t-login-" + System.nanoTime());
        File key = new File(volume, "init_key.txt");
        try {
            assertTrue(volume.mkdir());
            Files.write(key.toPath(), "add-123-456".getBytes(UTF_8));
            a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(volume)));
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != shown);
        } finally {
            key.delete();
            volume.delete();
            if (made) {
                storage.delete();
            }
        }
    }

    /** Starts the home screen with ethernet up; netEvent also sends CONNECTIVITY_ACTION. */
    private MainActivity start(boolean netEvent) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // The network is faked only after setup; the optional broadcast then makes the activity
        // react to it.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        if (netEvent) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return controller.get();
    }

    /** HTTP server on ip:80 recording requests: API -> reply (after gate), /json -> reply, /app.apk -> APK. */
    private void serve(String ip, String reply, CountDownLatch gate) throws IOException {
        // Backlog 0 lets the system choose the queue length.
        HttpServer server = HttpServer.create(new InetSocketAddress(ip, 80), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Each record is address, "METHOD path" and body, stored before the gate wait so
            // calls() sees a request even while its reply is held.
            requests.add(new String[]{ip, ex.getRequestMethod() + " " + path, new String(ex.getRequestBody().readAllBytes(), UTF_8)});
            try {
                // If the gate is not opened within 5 seconds, the exchange fails with no reply.
                if (gate != null && !gate.await(5, TimeUnit.SECONDS)) {
                    throw new IOException("gate");
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // /app.apk gets APK bytes; the API path and /json get the given reply; any other path
            // gets 404 with no body.
            byte[] out = path.equals("/app.apk") ? APK : path.equals(API) || path.equals("/json") ? reply.getBytes(UTF_8) : null;
            if (out == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
            }
            ex.close();
            // Counted down only after the exchange is closed, so the IP reply is out before a
            // gated API reply is released.
            if (path.equals("/json")) {
                ipServed.countDown();
            }
        });
        server.start();
        servers.add(server);
    }

    /** JSON bodies of the POSTs at the API path that ip received. */
    private List<JsonObject> calls(String ip) {
        List<JsonObject> calls = new ArrayList<>();
        synchronized (requests) {
            for (String[] r : requests) {
                if (r[0].equals(ip) && r[1].equals("POST " + API)) {
                    calls.add(JsonParser.parseString(r[2]).getAsJsonObject());
                }
            }
        }
        return calls;
    }

    /** Shown dialogs whose message is the "not registered" state. */
    private static int regStateDialogs(Context ctx) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a dialog without a message into "null" rather than throwing.
            if (d instanceof AlertDialog && ctx.getString(R.string.reg_err).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                n++;
            }
        }
        return n;
    }

    /**
     * The looper is idled after each key so every key is handled before the next one arrives.
     */
    private static void type(MainActivity a, int... keys) {
        for (int key : keys) {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The login parser set up as LoginTask sets it up. */
    private static LoginParser parser(Context ctx) {
        // Ins() returns the shared instance the activity also uses; initHost gets two API hosts
        // separated by ";" and the API path.
        LoginParser p = LoginParser.Ins();
        p.initHost(ctx, "http://api1.tvservice.example;http://api2.tvservice.example", API);
        APPLib.initData(p);
        return p;
    }

    /**
     * Builds a success reply; with time 100 the token is "x-1100", the server block names api
     * "/v2" and one host, and the app block holds one value per tag.
     */
    private static String reply(long time, int duration, String text) {
        return "{\"code\":0,\"msg\":\"ok\",\"data\":{\"client\":{\"token\":\"x-" + (time + 1000) + "\",\"time\":" + time
                + ",\"duration\":" + duration + "},\"server\":{\"api\":\"/v2\",\"hosts\":[{\"url\":\"http://127.0.0.1\"}]},"
                + "\"app\":{\"launcher_text\":[\"" + text + "\"],\"launcher_text_time\":[\"30\"],\"launcher_ads_img\":[\"/a.png\"]}}}";
    }

    /**
     * 15 seconds is the default wait.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 15);
    }

    /**
     * The condition is checked before the deadline, so one that already holds returns at once;
     * otherwise it is polled every 50 ms with the main looper idled, failing with "timed out" once
     * the deadline passes.
     */
    private static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }
}
