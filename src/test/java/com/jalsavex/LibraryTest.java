/*
 * Robolectric tests that run the library's logging, log upload, credential file, key-value
 * database, HTTP requests, request signing and crypto helpers against local servers, files and the
 * package manager. The library's singletons outlive a test, so tearDown releases LoginParser and
 * DBMgr. freshParser and reopen release and fetch them again, so later reads show only what was
 * kept through the release. sign sets the package signature that the credential file and the
 * request sign are checked against. await polls a one-slot box while draining the main looper, so
 * Handler messages posted from background work get delivered.
 */
package com.jalsavex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalsavex.db.cls.DBMgr;
import com.jalsavex.db.datas.ExData;
import com.jalsavex.db.datas.Info;
import com.jalsavex.handlers.LoginParser;
import com.jalsavex.utils.AESUtils;
import com.jalsavex.utils.DataUtils;
import com.jalsavex.utils.LibUtils;
import com.jalsavex.utils.MD5Utils;
import com.jalsavex.utils.MLog;
import com.jalsavex.utils.RSAUtils;
import com.oblavio.R;
import com.oblavio.exglib.ExActCls;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.FtpLogServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Pattern;

/** The library's jobs through the callers the app uses. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Robolectric's application, used for files, resources and the package manager.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Without these releases one test's hosts, ids and open database would carry into the next.
     */
    @After
    public void tearDown() {
        LoginParser.Ins().release();
        DBMgr.Ins(ctx).release();
    }

    /** Feedback uploads log.txt as appId-clientId-mac-time-log.txt and reports success, then failure without a server. */
    @Test
    public void feedbackUploadsLog() throws Exception {
        // The FTP server stores uploads in this folder, so the test can list them directly.
        File uploads = tmp.newFolder();
        FtpServer server = FtpLogServer.start(uploads);
        // One slot, set by handleMessage on the main looper and polled by await; only messages
        // whose what is 19 are kept.
        String[] box = new String[1];
        Handler handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 19) box[0] = (String) msg.obj;
            }
        };
        try {
            // A known line, checked later in both the local log and the uploaded copy.
            MLog.dWithLog("LibraryTest", "feedback marker");
            LoginParser.Ins().setAppID("app1");
            LoginParser.Ins().setClientId("id9");
            ExActCls.Ins().feedBackLog(ctx, handler);
            assertTrue(await(box).contains(ctx.getString(R.string.success)));
            File[] files = uploads.listFiles();
            assertEquals(1, files.length);
            // Expected name: app id, client id, MAC address (quoted so its characters match
            // literally), 14 digits of time, then -log.txt.
            assertTrue(files[0].getName(), Pattern.matches("app1-id9-" + Pattern.quote(LibUtils.getMac(ctx))
                    + "-\\d{14}-log\\.txt", files[0].getName()));
            String log = read(logFile());
            assertTrue(log.contains("log: feedback marker"));
            // The uploaded file must equal the local log byte for byte.
            assertEquals(log, read(files[0]));

            // With the server down the second upload must fail; the box is cleared first so await
            // waits for the new message.
            server.stop();
            box[0] = null;
            ExActCls.Ins().feedBackLog(ctx, handler);
            assertTrue(await(box).contains(ctx.getString(R.string.failure)));
        } finally {
            // Runs even when an assertion fails early; on the normal path the server was already
            // stopped above.
            server.stop();
            ExActCls.Ins().release();
        }
    }

    /** wLog and wNetLog append to log.txt, a write past 1,000,000 bytes starts it anew; the request cache. */
    @Test
    public void logRotatesAndRequestIsCached() throws Exception {
        File log = logFile();
        // Exactly 1,000,000 bytes, and the first append below still keeps them; the file restarts
        // only once it is already past that size.
        byte[] filler = new byte[1000000];
        Arrays.fill(filler, (byte) 'x');
        Files.write(log.toPath(), filler);
        ActCls.wLog(ctx, "keep");
        assertTrue(read(log).startsWith("xxx") && read(log).endsWith("\nlog: keep"));
        // The file now holds more than 1,000,000 bytes, so this entry replaces it and the earlier
        // filler and "keep" are gone.
        ActCls.wNetLog(ctx, "fn", "h", "rq", "rs");
        ActCls.wLog(ctx, "next");
        String text = read(log);
        assertFalse(text.contains("xxx") || text.contains("keep"));
        // A network entry starts with a blank line and time, then function, host, request and
        // response on their own lines.
        assertTrue(text.startsWith("\n\ntime: ") && text.contains("\nfunction: fn\nhost: h\nrequest: rq\nresponse: rs"));
        assertTrue(text.endsWith("\nlog: next"));

        ActCls.cacheReq(ctx, "{\"a\":1}");
        // An empty request leaves the cached one in place, as the next assertion shows.
        ActCls.cacheReq(ctx, "");
        assertEquals("{\"a\":1}", ActCls.readCacheReq(ctx));
        ActCls.clearCacheReq(ctx);
        // After clearCacheReq the read gives null rather than an empty string.
        assertNull(ActCls.readCacheReq(ctx));
    }

    /** Credentials are written AES-encrypted with the app's signature and read back only with it. */
    @Test
    public void credentialsFileUsesSignature() throws Exception {
        // First signature: the file is written with a key tied to it.
        sign("0123abcd");
        DataUtils.wUsr(ctx, ".glib_usr", "id1", "ps1", "tok1");
        File file = new File(LibUtils.getDevRootPath(ctx, true), ".glib_usr");
        // The file has content, yet neither the id nor the password appears in it as plain text.
        assertFalse(read(file).isEmpty() || read(file).contains("ps1") || read(file).contains("id1"));
        // A released parser starts empty, so the values seen below can only come from rUsr reading
        // the file.
        LoginParser lp = freshParser();
        DataUtils.rUsr(ctx, ".glib_usr");
        assertEquals(Arrays.asList("id1", "ps1", "tok1"), Arrays.asList(lp.getClientId(), lp.getClientPs(), lp.getToken()));

        // A different signature: the same file then yields an empty id and password.
        sign("4567ef01");
        lp = freshParser();
        DataUtils.rUsr(ctx, ".glib_usr");
        assertTrue(lp.getClientId().isEmpty() && lp.getClientPs().isEmpty());

        // clearConfCache deletes the file; a read afterwards leaves the client id null or empty.
        DataUtils.clearConfCache(ctx, ".glib_usr");
        assertFalse(file.exists());
        lp = freshParser();
        DataUtils.rUsr(ctx, ".glib_usr");
        assertTrue(TextUtils.isEmpty(lp.getClientId()));
    }

    /** One row per key, Info time stamps refreshed for a stored key, deletes and clear, all on disk. */
    @Test
    public void keyValueStore() {
        DBMgr db = DBMgr.Ins(ctx);
        // A second insert for key "k" replaces v1, so later queries see one row holding v2.
        db.insertExData(new ExData(null, "k", "v1"));
        db.insertExData(new ExData(null, "k", "v2"));
        db.insertExData(new ExData(null, "k2", "w"));
        db.insertInfos(Collections.singletonList(new Info(null, "k", 100)));
        // Info for "k" is inserted again, with 200 replacing 100, in the same batch as a new key.
        db.insertInfos(Arrays.asList(new Info(null, "k2", 300), new Info(null, "k", 200)));
        db = reopen();
        assertEquals(Collections.singletonList(new ExData(null, "k", "v2")), db.queryExDatasForKey("k"));
        assertEquals("w", db.queryExDataForKey("k2").getValue());
        assertEquals(200, db.queryInfoForKey("k").getTimeStamp());
        assertEquals(300, db.queryInfoForKey("k2").getTimeStamp());

        // Only rows of "k" go; "k2" stays.
        db.delExDatasForKey("k");
        db = reopen();
        assertTrue(db.queryExDatasForKey("k").isEmpty());
        assertNotNull(db.queryExDataForKey("k2"));
        // clearDatas empties both the ExData and the Info rows.
        db.clearDatas();
        db = reopen();
        assertNull(db.queryExDataForKey("k2"));
        assertNull(db.queryInfoForKey("k"));
    }

    /** Request with user info fails over to the live host; VOD request JSON and its sign; AES, RSA, MD5. */
    @Test
    public void libraryCalls() throws Exception {
        // Binds a free local port and closes it at once, giving an address with no listener for
        // the first host.
        int dead;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            dead = s.getLocalPort();
        }
        // Records path, body, and the Appid, Clientid and Sn headers of the last request.
        String[] got = new String[5];
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            got[0] = ex.getRequestURI().getPath();
            got[1] = new String(ex.getRequestBody().readAllBytes());
            got[2] = ex.getRequestHeaders().getFirst("Appid");
            got[3] = ex.getRequestHeaders().getFirst("Clientid");
            got[4] = ex.getRequestHeaders().getFirst("Sn");
            byte[] reply = "{\"code\":0}".getBytes();
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        });
        http.start();
        String live = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            // Hosts are split on ';' and tried in order with path /api; the first refuses the
            // connection, so the request goes on to the second.
            LoginParser.Ins().initHost(ctx, "http://127.0.0.1:" + dead + ";" + live, "/api");
            assertEquals("{\"code\":0}", ActCls.getJsonReqWithUsrInfo(ctx, "{\"q\":1}", "u1", "key1", "sn1"));
            assertEquals(Arrays.asList("/api", "{\"q\":1}", "u1", "key1", "sn1"), Arrays.asList(got));
            // The host that answered becomes the current API host.
            assertEquals(live + "/api", LoginParser.Ins().getCurApiHost());
        } finally {
            http.stop(0);
        }
        // With the server stopped, every host fails and the call returns null.
        assertNull(ActCls.getJsonReqWithUsrInfo(ctx, "{}", "u1", "key1", "sn1"));

        sign("0123abcd");
        JsonObject root = JsonParser.parseString(LibUtils.genJson(
                DataUtils.genCommonVodJson(ctx, "app1", "key1", "id1", "ps1", "tok1"))).getAsJsonObject();
        assertEquals("vod.common", root.get("method").getAsString());
        JsonObject p = root.getAsJsonObject("params");
        assertEquals(Arrays.asList("app1", "id1", "ps1", "tok1"), Arrays.asList(p.get("app_id").getAsString(),
                p.get("client_id").getAsString(), p.get("password").getAsString(), p.get("token").getAsString()));
        JsonObject sys = root.getAsJsonObject("system");
        String nonce = sys.get("nonce").getAsString(), time = sys.get("time").getAsString();
        // time is nonce divided by 1000, in whole units: a nonce of 12345 gives a time of 12.
        assertEquals(String.valueOf(Long.parseLong(nonce) / 1000), time);
        // The sign is the lowercase MD5 of SN, key, nonce, time and method, joined in that order.
        assertEquals(MD5Utils.en(DataUtils.genSN(ctx) + "key1" + nonce + time + "vod.common", false),
                sys.get("sign").getAsString());

        String key = "0123456789abcdef0123456789abcdef";
        String enc = AESUtils.encrypt(key, "hello AES");
        // A result that is not empty shows the encryption did not fail; the round trip below
        // checks its content.
        assertNotEquals("", enc);
        assertEquals("hello AES", AESUtils.decrypt(key, enc));

        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair kp = gen.generateKeyPair();
        // The keys travel as Base64 text of their standard encodings, and the encrypted output is
        // Base64 text decoded before decryption.
        String rsa = RSAUtils.encrypt(RSAUtils.loadPublicKeyByStr(Base64.encodeToString(kp.getPublic().getEncoded(),
                Base64.DEFAULT)), "hello RSA".getBytes());
        assertEquals("hello RSA", RSAUtils.decrypt(RSAUtils.loadPrivateKeyByStr(Base64.encodeToString(
                kp.getPrivate().getEncoded(), Base64.DEFAULT)), Base64.decode(rsa, Base64.DEFAULT)));

        // The second argument of MD5Utils.en chooses upper- or lowercase hex for the same digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.en("abc", false));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5Utils.en("abc", true));
    }

    /**
     * Waits up to 20 s, idling the main looper every 50 ms; on timeout it returns the text "null",
     * which fails the caller's contains check.
     */
    private static String await(String[] box) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (box[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return String.valueOf(box[0]);
    }

    /**
     * Replaces the signatures Robolectric reports for this package with a single one built from
     * the given hex.
     */
    private void sign(String hex) {
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).signatures =
                new Signature[]{new Signature(hex)};
    }

    private static LoginParser freshParser() {
        LoginParser.Ins().release();
        return LoginParser.Ins();
    }

    private DBMgr reopen() {
        DBMgr.Ins(ctx).release();
        return DBMgr.Ins(ctx);
    }

    /**
     * The library's log file in its device root directory, read by the logging and upload tests.
     */
    private File logFile() {
        return new File(LibUtils.getDevRootPath(ctx, true), "log.txt");
    }

    /**
     * Reads with the platform's default charset, enough for the ASCII text written here.
     */
    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }
}
