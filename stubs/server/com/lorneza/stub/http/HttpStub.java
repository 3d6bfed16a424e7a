package com.lorneza.stub.http;

import com.lorneza.stub.http.AccountStore.Account;
import com.lorneza.stub.http.AccountStore.BoxItem;
import com.lorneza.stub.http.AccountStore.Group;
import com.lorneza.stub.http.AccountStore.Invite;
import com.lorneza.stub.http.AccountStore.JoinRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's HTTP servers (udb/accounts/users, msgbox, vmail/im, photowall, img and
 * imgcdn, uvoice, nearby, bulletin, ring, the AMap static map and the Weibo friends list). One
 * handler serves every host name on 127.0.0.1, plain on port 80 and TLS on port 443 with a
 * self-signed certificate made by keytool at start, naming every host of the hosts file
 * (-Djdk.net.hosts.file); start() makes this JVM trust that certificate (and nothing else) as
 * its default. Requests are routed by script name (the last path segment); any other GET serves
 * a stored file. Answers come from AccountStore and the files, photos, city users, bulletins
 * and rings kept here, all computed from earlier requests. State is touched under the
 * AccountStore lock.
 */
public class HttpStub {

    interface Endpoint {
        Object answer(Req r) throws Exception;
    }

    /** One request: query, form and multipart fields in p, uploaded files in files. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        String path, ip;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        long l(String k) {
            try {
                return (long) Double.parseDouble(s(k));
            } catch (Exception e) {
                return 0;
            }
        }

        int i(String k) {
            return (int) l(k);
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (Exception e) {
                return 0;
            }
        }
    }

    static class Photo {
        int id, portrait;
        long cts, mts;
        String filename;
    }

    static class Bulletin {
        int id, type;
        long ts;
        String title, descp;
    }

    private static final String PASS = "httpstub";
    private static final Map<String, Endpoint> E = new HashMap<>();
    private static final AccountStore S = AccountStore.get();
    /** stored files by path, as served by GET: portraits, photos, voice mails, pictures, rings */
    static final Map<String, byte[]> files = new HashMap<>();
    /** owner ("u<uid>" or "g<gid>") -> photo id -> photo */
    static final Map<String, Map<Integer, Photo>> photos = new HashMap<>();
    /** city code -> uid -> the data string the user last published there */
    static final Map<Integer, Map<Integer, String>> cityUsers = new HashMap<>();
    static final List<Bulletin> bulletins = new ArrayList<>();
    static final List<JSONObject> rings = new ArrayList<>();
    /** landmarks (lbz) as created: lid, cat, lat, lot (degrees), name, addr, menu */
    static final List<JSONObject> lbzs = new ArrayList<>();
    /** feedback texts as sent, "<uid>: <text>" */
    public static final List<String> feedbacks = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** the market's latest version code of each package */
    static final Map<String, Integer> market = new HashMap<>();
    private static int sNextId = 1;
    private static HttpServer sHttp;
    private static HttpsServer sHttps;

    /** Starts both servers once; returns at once when they already run. */
    public static synchronized void start() throws Exception {
        if (sHttp != null)
            return;
        SSLContext server = tls();
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        sHttp = HttpServer.create(new InetSocketAddress(lo, 80), 64);
        sHttps = HttpsServer.create(new InetSocketAddress(lo, 443), 64);
        sHttps.setHttpsConfigurator(new HttpsConfigurator(server));
        for (HttpServer s : new HttpServer[] { sHttp, sHttps }) {
            s.createContext("/", HttpStub::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        synchronized (S) {
            if (rings.isEmpty())
                seed();
        }
    }

    public static synchronized void stop() {
        if (sHttp == null)
            return;
        sHttp.stop(0);
        sHttps.stop(0);
        sHttp = null;
        sHttps = null;
    }

    /** Publishes a bulletin whose content page is the given HTML. */
    /** Puts a version of a package on the market (what the update agent asks about). */
    public static void publishApp(String pkg, int versionCode) {
        synchronized (S) {
            market.put(pkg, versionCode);
        }
    }

    public static void addBulletin(String title, String descp, String html) {
        synchronized (S) {
            Bulletin b = new Bulletin();
            b.id = bulletins.size() + 1;
            b.type = 1;
            b.ts = AccountStore.now();
            b.title = title;
            b.descp = descp;
            bulletins.add(b);
            files.put("bulletin/" + b.id + ".html", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The first bulletin and the ring catalogue: short tones made here, served as WAV files. */
    private static void seed() throws IOException {
        addBulletin("Welcome", "Getting started", "<html><body>Welcome to Topcall.</body></html>");
        int[] hz = { 440, 523, 659 };
        for (int k = 0; k < hz.length; k++) {
            int id = k + 1;
            // the app names the downloaded file after the url's whole path and finds it again by
            // the description, so both are the file's name
            String name = "Tone" + hz[k] + ".wav";
            files.put(name, tone(hz[k]));
            rings.add(json("id", id, "url", "http://media.service.example/" + name, "descp", name, "type", 1));
        }
    }

    /** One second of a sine tone as a 16-bit mono WAV file. */
    private static byte[] tone(int hz) throws IOException {
        byte[] pcm = new byte[16000];
        for (int k = 0; k < pcm.length / 2; k++) {
            int v = (int) (8000 * Math.sin(2 * Math.PI * hz * k / 8000));
            pcm[2 * k] = (byte) v;
            pcm[2 * k + 1] = (byte) (v >> 8);
        }
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2),
                AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- TLS

    private static SSLContext tls() throws Exception {
        File dir = Files.createTempDirectory("httpstub").toFile();
        File ks = new File(dir, "server.p12");
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1,dns:localhost");
        for (String h : hostNames())
            san.append(",dns:").append(h);
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=HttpStub",
                "-ext", san.toString(), "-keystore", ks.getPath(), "-storetype", "PKCS12",
                "-storepass", PASS, "-keypass", PASS).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0)
            throw new IOException("keytool failed");
        KeyStore key = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            key.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(key, PASS.toCharArray());
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stub", key.getCertificate("stub"));
        File ts = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(ts)) {
            trust.store(out, PASS.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        // this JVM's default: HttpsURLConnection (http-request) and clients built from the system settings
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        System.setProperty("javax.net.ssl.trustStore", ts.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return server;
    }

    private static List<String> hostNames() throws IOException {
        List<String> names = new ArrayList<>();
        String f = System.getProperty("jdk.net.hosts.file", "stubs/hosts");
        for (String line : Files.readAllLines(Paths.get(f))) {
            String[] t = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int k = 1; k < t.length; k++)
                names.add(t[k]);
        }
        return names;
    }

    // ---------------------------------------------------------------- requests

    private static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Req r = parse(ex);
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            Endpoint e = E.get(name);
            Object res;
            synchronized (S) {
                res = e != null ? e.answer(r) : files.get(r.path.substring(1).replaceAll("@!.*", ""));
            }
            if (res == null) {
                code = 404;
                out = "not found".getBytes();
            } else if (res instanceof byte[]) {
                out = (byte[]) res;
                type = "application/octet-stream";
            } else {
                out = res.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.path = ex.getRequestURI().getRawPath();
        r.ip = ex.getRemoteAddress().getAddress().getHostAddress();
        fields(ex.getRequestURI().getRawQuery(), r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("boundary=(\\S+)").matcher(ct == null ? "" : ct);
        if (ct != null && ct.startsWith("multipart/") && m.find())
            multipart(body, m.group(1), r);
        else if (body.length > 0)
            fields(new String(body, StandardCharsets.UTF_8), r);
        return r;
    }

    private static void fields(String q, Req r) {
        if (q == null)
            return;
        for (String kv : q.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0)
                r.p.put(kv.substring(0, eq), decode(kv.substring(eq + 1)));
        }
    }

    private static String decode(String v) {
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int next = indexOf(body, delim, start);
            int head = indexOf(body, "\r\n\r\n".getBytes(), start);
            if (next < 0 || head < 0 || head > next)
                break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            int end = next;
            if (end - 2 >= head + 4 && body[end - 2] == '\r' && body[end - 1] == '\n')
                end -= 2;
            byte[] content = Arrays.copyOfRange(body, head + 4, end);
            Matcher n = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(headers);
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (n.find()) {
                if (f.find()) {
                    r.files.put(n.group(1), content);
                    r.fileNames.put(n.group(1), f.group(1));
                } else {
                    r.p.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer: for (int k = from; k <= a.length - b.length; k++) {
            for (int j = 0; j < b.length; j++)
                if (a[k + j] != b[j])
                    continue outer;
            return k;
        }
        return -1;
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int k = 0; k < kv.length; k += 2)
                o.put((String) kv[k], kv[k + 1]);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static JSONObject rescode(int code) {
        return json("rescode", code);
    }

    /** A stamp the app sends back, in seconds (milliseconds are recognised by size). */
    static long secs(long v) {
        return v > 100000000000L ? v / 1000 : v;
    }

    static boolean validMobile(String m) {
        return m.length() == 11 && m.startsWith("1") && m.matches("[0-9]+");
    }

    static Account acc(Req r, String k) {
        return S.accounts.get(r.i(k));
    }

    static List<Long> longs(String list) {
        List<Long> out = new ArrayList<>();
        for (String t : list.split(","))
            if (t.trim().length() > 0)
                out.add(gid(t.trim()));
        return out;
    }

    /** A gid as the app sends it: a number, or GidHelper's "low|high" form. */
    static long gid(String v) {
        int bar = v.indexOf('|');
        if (bar < 0)
            return Long.parseLong(v);
        return (Long.parseLong(v.substring(bar + 1)) << 32) | (Long.parseLong(v.substring(0, bar)) & 0xFFFFFFFFL);
    }

    static String basename(String path) {
        return path.substring(path.replace('\\', '/').lastIndexOf('/') + 1);
    }

    static JSONObject uinfo(Account a) {
        return json("uid", a.uid, "gender", a.gender, "age", a.age, "jifen", a.jifen, "nick", a.nick,
                "mobile", a.mobile, "addr", a.addr, "status", a.status, "sign", a.sign, "img_seq", a.imgSeq,
                "vc_seq", a.vcSeq, "voice_seq", a.vcSeq, "verify", a.verify);
    }

    static JSONObject prop(Group g) {
        return json("3", "" + g.type, "4", g.name, "5", "" + g.imgSeq, "6", g.tags, "7", g.lat, "8", g.lot,
                "11", g.addr, "12", g.intro, "13", g.bulletin, "14", "" + g.auth);
    }

    static void joinGroup(Group g, int uid) {
        g.members.put(uid, AccountStore.now());
        Account a = S.accounts.get(uid);
        if (a != null)
            a.groupDels.remove(g.gid);
        S.pushNotify(uid, 4);
    }

    static void leaveGroup(Group g, int uid) {
        g.members.remove(uid);
        Account a = S.accounts.get(uid);
        if (a != null)
            a.groupDels.add(g.gid);
        S.pushNotify(uid, 4);
    }

    static JSONArray box(List<BoxItem> items, boolean msgs) {
        JSONArray arr = new JSONArray();
        for (BoxItem b : items) {
            JSONObject ramid = json("high", "" + (b.id >> 32), "low", "" + (b.id & 0xFFFFFFFFL));
            arr.put(msgs ? json("data", Base64.getEncoder().encodeToString(b.data), "ramid", ramid, "ts", b.ts)
                    : json("notify_type", b.type, "ramid", ramid));
        }
        return arr;
    }

    /** Drops the acked items; an id comes as "low|high". */
    static JSONObject ack(List<BoxItem> items, String rams) {
        if (items != null)
            for (String t : rams.split(",")) {
                String[] hl = t.split("\\|");
                if (hl.length != 2)
                    continue;
                long a = Long.parseLong(hl[0].trim()), b = Long.parseLong(hl[1].trim());
                items.removeIf(it -> it.id == (b << 32 | a));
            }
        return rescode(0);
    }

    static String owner(Req r) {
        return r.s("g").length() > 0 ? "g" + r.s("g") : "u" + r.s("u");
    }

    /**
     * Only a placeholder picture: a 320x240 PNG of grid lines shifted by the location string's
     * hash, with a red dot in the centre. This is unlike the AMap static map service, which draws
     * a real map of the given location.
     */
    static byte[] mapImage(String location) throws IOException {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEEAE0));
        g.fillRect(0, 0, 320, 240);
        g.setColor(new Color(0xC8C0B0));
        int off = Math.abs(location.hashCode());
        for (int k = 0; k < 320; k += 40) {
            g.drawLine(k + off % 40, 0, k + off % 40, 240);
            g.drawLine(0, k + off / 40 % 40, 320, k + off / 40 % 40);
        }
        g.setColor(Color.RED);
        g.fillOval(154, 114, 12, 12);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- endpoints

    static {
        // registration and account (udb / accounts / users)
        E.put("udbcode2.php", r -> {
            String m = r.s("m");
            if (!validMobile(m))
                return json("ret", 4, "mobile", m);
            S.newCode(m, r.s("d"));
            return json("ret", 0, "mobile", m);
        });
        E.put("udbreg3.php", r -> {
            String m = r.s("m");
            if (!S.takeCode(m, r.s("c")))
                return json("ret", 2, "mobile", m, "uid", 0, "exist", 0);
            Account a = S.byMobile(m);
            int exist = a != null ? 1 : 0;
            if (a == null) {
                a = S.create();
                a.mobile = m;
                a.device = S.codeDevices.getOrDefault(m, "");
            }
            return json("ret", 0, "mobile", m, "uid", a.uid, "exist", exist);
        });
        E.put("udbregweibo.php", r -> {
            Account a = S.byWeibo(r.s("w"));
            boolean exist = a != null;
            if (a == null) {
                a = S.create();
                a.weibo = r.s("w");
            }
            return json("ret", 0, "weibo", a.weibo, "uid", a.uid, "exist", exist);
        });
        E.put("udbget.php", r -> {
            Account a = r.p.containsKey("m") ? S.byMobile(r.s("m")) : S.byPassport(r.s("p"));
            return a == null ? json("ret", 1, "uid", 0)
                    : json("ret", 0, "uid", a.uid, "mobile", a.mobile, "passport", a.passport);
        });
        E.put("udbgetpp.php", r -> {
            Account a = acc(r, "u");
            return a == null ? json("ret", 1, "uid", r.i("u")) : json("ret", 0, "uid", a.uid, "passport", a.passport);
        });
        E.put("udbcheckmb.php", r -> {
            if (!validMobile(r.s("mb")))
                return rescode(4);
            if (S.byMobile(r.s("mb")) != null)
                return rescode(13); // bound to an account already (the app's code for it)
            S.newCode(r.s("mb"), r.s("dv"));
            return rescode(0);
        });
        E.put("udbbindmb.php", r -> {
            Account a = acc(r, "u"), other = S.byMobile(r.s("mb"));
            if (a == null)
                return json("rescode", 1, "uid", r.i("u"));
            if (!S.takeCode(r.s("mb"), r.s("co")))
                return json("rescode", 2, "uid", a.uid);
            if (other != null && other != a)
                return json("rescode", 13, "uid", a.uid);
            a.mobile = r.s("mb");
            return json("rescode", 0, "uid", a.uid);
        });
        E.put("udbbindpp.php", r -> {
            Account a = acc(r, "u"), other = S.byPassport(r.s("pp"));
            if (a == null || r.s("pp").length() == 0)
                return json("rescode", 1, "uid", r.i("u"));
            if (other != null && other != a)
                return json("rescode", 13, "uid", a.uid);
            a.passport = r.s("pp");
            a.password = r.s("pwd");
            return json("rescode", 0, "uid", a.uid);
        });
        E.put("udbrepwd.php", r -> {
            Account a = acc(r, "u");
            if (a == null)
                return rescode(1);
            a.password = r.s("npwd");
            return rescode(0);
        });
        E.put("udbunbindmb.php", r -> {
            Account a = acc(r, "u");
            if (a == null)
                return json("rescode", 1, "uid", r.i("u"));
            a.mobile = "";
            return json("rescode", 0, "uid", a.uid);
        });
        E.put("uinfoget.php", r -> {
            JSONObject o = new JSONObject();
            for (long u : longs(r.s("ul"))) {
                Account a = S.accounts.get((int) u);
                if (a != null)
                    o.put("" + a.uid, uinfo(a));
            }
            return o;
        });
        E.put("uinfoset.php", r -> {
            Account a = acc(r, "u");
            if (a == null)
                return rescode(1);
            for (Map.Entry<String, String> f : r.p.entrySet()) {
                String v = f.getValue();
                switch (f.getKey()) {
                case "n": a.nick = v; break;
                case "m": a.mobile = v; break;
                case "g": a.gender = r.i("g"); break;
                case "ag": a.age = r.i("ag"); break;
                case "o": a.offline = r.i("o"); break;
                case "c": a.career = v; break;
                case "ar": a.addr = v; break;
                case "sg": a.sign = v; break;
                case "j": a.jifen = r.i("j"); break;
                case "st": a.status = v; break;
                case "is": a.imgSeq++; break;
                case "vf": a.verify = r.i("vf"); break;
                default: break;
                }
            }
            return rescode(0);
        });
        E.put("getremark.php", r -> {
            Account a = acc(r, "u");
            return json("uid", r.i("peer"), "remark", a == null ? "" : a.remarks.getOrDefault(r.i("peer"), ""));
        });
        E.put("setremark.php", r -> {
            Account a = acc(r, "me");
            if (a == null)
                return rescode(1);
            a.remarks.put(r.i("peer"), r.s("rmk"));
            return rescode(0);
        });
        E.put("lbsset.php", r -> {
            Account a = acc(r, "u");
            if (a == null)
                return rescode(1);
            a.lat = r.d("lat");
            a.lot = r.d("lot");
            a.lbsAddr = r.s("a");
            a.lbsTime = System.currentTimeMillis();
            return rescode(0);
        });
        E.put("lbsget.php", r -> {
            Account a = acc(r, "u");
            if (a == null || a.lbsTime == 0)
                return json("uid", r.i("u"), "rescode", 404);
            return json("uid", a.uid, "lat", a.lat, "lot", a.lot, "addr", a.lbsAddr,
                    "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(a.lbsTime)));
        });
        Endpoint accepted = r -> rescode(0);
        E.put("feedback.php", r -> {
            feedbacks.add(r.i("u") + ": " + r.s("t"));
            return rescode(0);
        });
        E.put("updateinfo", r -> {
            int latest = market.getOrDefault(r.s("packageName"), 0);
            return json("update", latest > r.i("versionCode") ? 1 : 0, "versionCode", latest);
        });
        for (String n : new String[] { "regstat.php", "reportcall.php", "reportlogin.php" })
            E.put(n, accepted);
        E.put("config.xml", r -> "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<config><features><feature-vmail>1</feature-vmail></features></config>\n");

        // buddies and invites
        Endpoint invite = r -> {
            Account me = acc(r, "mu"), peer = acc(r, "pu");
            if (me == null || peer == null)
                return json("peer", r.i("pu"), "rescode", 404);
            if (!me.buddies.containsKey(peer.uid)) {
                S.invites.removeIf(v -> v.from == me.uid && v.to == peer.uid);
                Invite v = new Invite();
                v.from = me.uid;
                v.to = peer.uid;
                v.source = r.i("fm");
                v.ts = AccountStore.now();
                v.msg = r.s("msg");
                S.invites.add(v);
                S.pushNotify(peer.uid, 2);
            }
            return json("peer", peer.uid, "rescode", 0, "ts", AccountStore.now());
        };
        E.put("inv.php", invite);
        E.put("invres.php", r -> {
            Account me = acc(r, "mu"), peer = acc(r, "pu");
            S.invites.removeIf(v -> (v.from == r.i("pu") && v.to == r.i("mu")) || (v.from == r.i("mu") && v.to == r.i("pu")));
            if (r.i("a") == 1 && me != null && peer != null) {
                S.befriend(me, peer, r.i("fm"));
                S.pushNotify(peer.uid, 1);
                S.pushNotify(me.uid, 1);
            }
            return json("res", 0);
        });
        E.put("invget.php", r -> {
            int u = r.i("u");
            long since = secs(r.l("its"));
            JSONArray in = new JSONArray(), out = new JSONArray();
            for (Invite v : S.invites) {
                if (v.ts <= since)
                    continue;
                Account other = S.accounts.get(v.to == u ? v.from : v.to);
                String nick = other == null ? "" : other.nick;
                if (v.to == u) {
                    in.put(json("uid", v.from, "from", v.source, "ts", v.ts, "nick", nick, "is_new", v.isNew ? 1 : 0, "msg", v.msg));
                    v.isNew = false;
                } else if (v.from == u) {
                    out.put(json("uid", v.to, "from", v.source, "ts", v.ts, "nick", nick, "is_new", 0));
                }
            }
            return in.length() + out.length() == 0 ? "[]" : json("invin", in, "invout", out);
        });
        E.put("recmmdget.php", r -> {
            Account me = acc(r, "u");
            JSONArray list = new JSONArray();
            if (me != null)
                for (Account a : S.accounts.values())
                    if (a != me && me.contacts.contains(a.mobile) && !me.buddies.containsKey(a.uid))
                        list.put(json("uid", a.uid, "from", 1, "ts", AccountStore.now(), "nick", a.nick, "is_new", 1, "mobile", a.mobile));
            return list.length() == 0 ? "[]" : json("recommends", list);
        });
        E.put("contactlist.php", r -> {
            Account a = acc(r, "u");
            if (a == null)
                return rescode(1);
            a.contacts.addAll(Arrays.asList(r.s("ca").split(",")));
            a.contacts.removeAll(Arrays.asList(r.s("cd").split(",")));
            a.contacts.remove("");
            return rescode(0);
        });
        E.put("udbgetbatch.php", r -> {
            JSONArray list = new JSONArray();
            for (String m : r.s("ml").split(",")) {
                Account a = S.byMobile(m.trim());
                if (a != null)
                    list.put(json("mobile", a.mobile, "uid", "" + a.uid, "passport", a.passport));
            }
            return list;
        });
        E.put("simplexadd.php", r -> {
            Account me = acc(r, "u");
            if (me == null || !S.accounts.containsKey(r.i("p")))
                return rescode(404);
            me.buddies.put(r.i("p"), AccountStore.now());
            me.buddyFrom.put(r.i("p"), r.i("from"));
            me.buddyDels.remove(r.i("p"));
            S.pushNotify(me.uid, 1);
            return rescode(0);
        });
        E.put("nfc.php", r -> {
            Account me = acc(r, "mu"), peer = acc(r, "pu");
            if (me == null || peer == null)
                return rescode(404);
            S.befriend(me, peer, r.i("fm"));
            S.pushNotify(me.uid, 1);
            S.pushNotify(peer.uid, 1);
            return rescode(0);
        });
        E.put("delfriend.php", r -> {
            Account me = acc(r, "u"), peer = acc(r, "p");
            if (me != null)
                me.buddies.remove(r.i("p"));
            if (peer != null && peer.buddies.remove(r.i("u")) != null) {
                peer.buddyDels.add(r.i("u"));
                S.pushNotify(peer.uid, 1);
            }
            return json("peer", r.i("p"), "rescode", 0);
        });
        E.put("bdy.php", r -> {
            Account me = acc(r, "u");
            if (me == null)
                return "[]";
            long since = secs(r.l("uts"));
            JSONArray add = new JSONArray(), del = new JSONArray();
            for (Map.Entry<Integer, Long> b : me.buddies.entrySet()) {
                Account a = S.accounts.get(b.getKey());
                if (b.getValue() > since && a != null)
                    add.put(json("uid", a.uid, "ts", b.getValue(), "from", me.buddyFrom.getOrDefault(a.uid, 0),
                            "nick", a.nick, "remark", me.remarks.getOrDefault(a.uid, "")));
            }
            for (int d : me.buddyDels)
                del.put(d);
            return add.length() + del.length() == 0 ? "[]" : json("ulist_add", add, "ulist_del", del);
        });
        E.put("bdyack.php", r -> {
            Account me = acc(r, "u");
            if (me != null)
                for (long d : longs(r.s("udel")))
                    me.buddyDels.remove((int) d);
            return rescode(0);
        });

        // groups
        E.put("gifcrt3.php", r -> {
            if (!S.accounts.containsKey(r.i("ow")))
                return rescode(1);
            Group g = S.newGroup();
            g.owner = r.i("ow");
            g.type = r.i("ty");
            g.name = r.s("nm");
            g.lat = r.s("lat");
            g.lot = r.s("lot");
            g.addr = r.s("addr");
            g.tags = r.s("tag");
            g.intro = r.s("intro");
            joinGroup(g, g.owner);
            for (long u : longs(r.s("mems")))
                joinGroup(g, (int) u);
            return json("rescode", 0, "gid", g.gid);
        });
        E.put("gifget.php", r -> {
            Group g = S.groups.get(gid(r.s("g")));
            if (g == null)
                return rescode(404);
            return json("gid", json("high", "" + (int) g.gid, "low", "" + (int) (g.gid >> 32)), "owner", g.owner,
                    "name", g.name, "members", new JSONArray(g.members.keySet()));
        });
        E.put("gifgetbat.php", r -> {
            JSONObject o = new JSONObject();
            for (long id : longs(r.s("gl"))) {
                Group g = S.groups.get(id);
                if (g != null)
                    o.put("" + g.gid, json("gid", g.gid, "owner", g.owner, "members", new JSONArray(g.members.keySet()), "prop", prop(g)));
            }
            return o;
        });
        E.put("gifsch.php", r -> {
            JSONObject o = new JSONObject();
            int k = 0, first = Math.max(0, r.i("pg")) * 20;
            for (Group g : S.groups.values()) {
                if (g.type != 1 || !(g.tags + " " + g.name).contains(r.s("tag")))
                    continue;
                if (k >= first && k < first + 20)
                    o.put("" + k, json("gid", g.gid, "owner", g.owner, "usernum", g.members.size(), "prop", prop(g)));
                k++;
            }
            return o.length() == 0 ? "[]" : o;
        });
        E.put("jngrp.php", r -> {
            Group g = S.groups.get(gid(r.s("g")));
            if (g == null || g.auth != 0 || !S.accounts.containsKey(r.i("u")))
                return rescode(1);
            joinGroup(g, r.i("u"));
            return rescode(0);
        });
        E.put("gifset2.php", r -> {
            Group g = S.groups.get(gid(r.s("g")));
            if (g == null || !g.members.containsKey(r.i("u")))
                return rescode(1);
            if (r.p.containsKey("nm"))
                g.name = r.s("nm");
            if (r.p.containsKey("tag"))
                g.tags = r.s("tag");
            if (r.p.containsKey("intro"))
                g.intro = r.s("intro");
            if (r.p.containsKey("auth_policy"))
                g.auth = r.i("auth_policy");
            for (long u : longs(r.s("ma")))
                if (S.accounts.containsKey((int) u))
                    joinGroup(g, (int) u);
            for (long u : longs(r.s("md")))
                leaveGroup(g, (int) u);
            com.lorneza.stub.proto.ProtoServer.groupSync(g.gid, r.i("u"), longs(r.s("ma")).stream().mapToInt(Long::intValue).toArray(),
                    longs(r.s("md")).stream().mapToInt(Long::intValue).toArray(), r.p.containsKey("nm") ? g.name : null);
            return rescode(0);
        });
        E.put("lvegrp2.php", r -> {
            Group g = S.groups.get(gid(r.s("g")));
            if (g == null || !g.members.containsKey(r.i("u")))
                return rescode(1);
            if (g.owner == r.i("u")) {
                for (int u : new ArrayList<>(g.members.keySet()))
                    leaveGroup(g, u);
                S.groups.remove(g.gid);
            } else {
                leaveGroup(g, r.i("u"));
                com.lorneza.stub.proto.ProtoServer.groupSync(g.gid, r.i("u"), new int[0], new int[] { r.i("u") }, null);
            }
            return rescode(0);
        });
        E.put("glist2.php", r -> {
            Account me = acc(r, "u");
            if (me == null)
                return "[]";
            JSONArray add = new JSONArray(), del = new JSONArray();
            for (Group g : S.groups.values()) {
                Long joined = g.members.get(me.uid);
                if (joined != null && joined > r.l("gts"))
                    add.put(json("gid", g.gid, "name", g.name, "ts", joined, "type", g.type));
            }
            for (long d : me.groupDels)
                del.put(d);
            return add.length() + del.length() == 0 ? "[]" : json("glist_add", add, "glist_del", del);
        });
        E.put("glistack2.php", r -> {
            Account me = acc(r, "u");
            if (me != null)
                me.groupDels.removeAll(longs(r.s("gdel")));
            return rescode(0);
        });
        E.put("greqlist.php", r -> {
            int u = r.i("u");
            long since = secs(r.l("ts"));
            JSONArray in = new JSONArray(), out = new JSONArray();
            for (JoinRequest q : S.joinRequests) {
                Group g = S.groups.get(q.gid);
                if (g == null || q.ts <= since)
                    continue;
                if (g.owner == u)
                    in.put(json("gid", g.gid, "uid", q.uid, "ts", q.ts, "msg", q.msg, "nick", q.nick, "gname", g.name));
                if (q.uid == u)
                    out.put(json("gid", g.gid, "gname", g.name, "ts", q.ts));
            }
            return in.length() + out.length() == 0 ? "[]" : json("greqin", in, "greqout", out);
        });
        E.put("grpreq.php", r -> {
            Group g = S.groups.get(gid(r.s("g")));
            if (g == null || g.members.containsKey(r.i("u")))
                return rescode(1);
            JoinRequest q = new JoinRequest();
            q.gid = g.gid;
            q.uid = r.i("u");
            q.ts = AccountStore.now();
            q.msg = r.s("msg");
            q.nick = r.s("nk");
            S.joinRequests.add(q);
            S.pushNotify(g.owner, 5);
            return rescode(0);
        });
        E.put("grpres.php", r -> {
            Group g = S.groups.get(gid(r.s("g")));
            if (g == null || g.owner != r.i("me"))
                return rescode(1);
            boolean asked = S.joinRequests.removeIf(q -> q.gid == g.gid && q.uid == r.i("peer"));
            if (asked && r.i("a") == 1) {
                joinGroup(g, r.i("peer"));
                com.lorneza.stub.proto.ProtoServer.joinPermitted(g.gid, g.owner, r.i("peer"));
            }
            return rescode(asked ? 0 : 1);
        });
        E.put("addfavorgrp.php", r -> {
            Account me = acc(r, "u");
            if (me == null)
                return rescode(1);
            me.favGroups.add(gid(r.s("gid")));
            return rescode(0);
        });
        E.put("delfavorgrp.php", r -> {
            Account me = acc(r, "u");
            if (me == null)
                return rescode(1);
            me.favGroups.remove(gid(r.s("gid")));
            return rescode(0);
        });

        // message box
        E.put("pubmsg.php", r -> {
            S.pushMsg(r.i("u"), Base64.getMimeDecoder().decode(r.s("d")));
            return rescode(0);
        });
        E.put("bdybc.php", r -> {
            Account me = acc(r, "u");
            if (me == null)
                return rescode(1);
            byte[] data = Base64.getMimeDecoder().decode(r.s("data"));
            for (int b : me.buddies.keySet())
                S.pushMsg(b, data);
            return rescode(0);
        });
        E.put("pullmsg.php", r -> json("uid", r.i("u"), "msgs", box(S.msgs.getOrDefault(r.i("u"), new ArrayList<>()), true)));
        E.put("pullmsgack.php", r -> ack(S.msgs.get(r.i("u")), r.s("rams")));
        E.put("pullnotify.php", r -> json("uid", r.i("u"), "notifys", box(S.notifys.getOrDefault(r.i("u"), new ArrayList<>()), false)));
        E.put("pullnotifyack.php", r -> ack(S.notifys.get(r.i("u")), r.s("rams")));

        // voice mails and pictures: uploads kept under vm/ and im/, fetched through a generated url
        Endpoint vmailSet = r -> {
            if (!r.files.containsKey("file"))
                return rescode(1);
            files.put("vm/" + basename(r.fileNames.get("file")), r.files.get("file"));
            long id = sNextId++;
            return json("rescode", 0, "id", "" + id, "vid", "" + id); // vcset reads id, vcgrpset vid
        };
        E.put("vcset.php", vmailSet);
        E.put("vcgrpset.php", vmailSet);
        E.put("vcget.php", r -> files.containsKey("vm/" + r.s("fm"))
                ? json("url", "http://vmail.voiceapp.example/vm/" + r.s("fm")) : rescode(404));
        for (String n : new String[] { "vcmkread.php", "vcgrpmkread.php", "vcdel.php", "vcgrpdel.php" })
            E.put(n, accepted);
        E.put("imset.php", r -> {
            if (!r.files.containsKey("file"))
                return rescode(1);
            files.put("im/" + basename(r.fileNames.get("file")), r.files.get("file"));
            return json("rescode", 0, "id", "" + sNextId++);
        });
        E.put("imgrpset.php", r -> {
            if (!r.files.containsKey("file"))
                return rescode(1);
            files.put("im/" + basename(r.fileNames.get("file")), r.files.get("file"));
            return json("rescode", 0, "vid", "" + sNextId++);
        });
        E.put("imimggenurl.php", r -> files.containsKey("im/" + r.s("fm"))
                ? json("url", "http://vmail.voiceapp.example/im/" + r.s("fm")) : rescode(404));

        // portraits, voice intros and the photo wall; images are fetched from imgcdn by name
        E.put("imgset.php", r -> {
            if (!r.files.containsKey("file"))
                return rescode(1);
            files.put(basename(r.fileNames.get("file")), r.files.get("file"));
            return rescode(0);
        });
        E.put("vcintroset.php", r -> {
            Account a = acc(r, "u");
            if (a == null || !r.files.containsKey("file"))
                return rescode(1);
            files.put("vcintro/" + a.uid, r.files.get("file"));
            a.vcSeq++;
            return rescode(0);
        });
        E.put("photowall_upload.php", r -> {
            if (!r.files.containsKey("file"))
                return rescode(1);
            Map<Integer, Photo> wall = photos.computeIfAbsent(owner(r), k -> new LinkedHashMap<>());
            Photo ph = new Photo();
            ph.id = sNextId++;
            ph.cts = r.l("cts");
            ph.mts = r.l("mts");
            // the app names each picture uniquely (uid or gid and a time stamp) and asks for it by that name later
            String sent = r.fileNames.get("file") == null ? "" : basename(r.fileNames.get("file"));
            ph.filename = sent.length() > 0 ? sent : "pw_" + owner(r) + "_" + ph.id + ".png";
            files.put(ph.filename, r.files.get("file"));
            if (r.i("pt") == 1)
                wall.values().forEach(o -> o.portrait = 0);
            ph.portrait = r.i("pt");
            wall.put(ph.id, ph);
            return json("rescode", 200, "newid", ph.id);
        });
        E.put("photowallbat.php", r -> {
            boolean groups = r.p.containsKey("gl");
            JSONObject o = new JSONObject();
            for (long id : longs(r.s(groups ? "gl" : "ul"))) {
                Map<Integer, Photo> wall = photos.get((groups ? "g" : "u") + id);
                if (wall == null || wall.isEmpty())
                    continue;
                JSONObject list = new JSONObject();
                for (Photo ph : wall.values())
                    list.put("" + ph.id, json("cts", "" + ph.cts, "mts", "" + ph.mts, "filename", ph.filename, "portrait", ph.portrait));
                o.put("" + id, list);
            }
            return o.length() == 0 ? "[]" : o;
        });
        E.put("portraitget.php", r -> {
            boolean groups = r.p.containsKey("gl");
            JSONObject o = new JSONObject();
            for (long id : longs(r.s(groups ? "gl" : "ul"))) {
                Map<Integer, Photo> wall = photos.get((groups ? "g" : "u") + id);
                if (wall != null)
                    for (Photo ph : wall.values())
                        if (ph.portrait == 1)
                            o.put("" + id, ph.filename);
            }
            return o.length() == 0 ? "[]" : o;
        });
        E.put("photowall_del.php", r -> {
            Map<Integer, Photo> wall = photos.get(owner(r));
            Photo ph = wall == null ? null : wall.remove(r.i("id"));
            if (ph == null)
                return rescode(404);
            files.remove(ph.filename);
            return rescode(200);
        });
        E.put("photowall_portait.php", r -> {
            Map<Integer, Photo> wall = photos.get(owner(r));
            if (wall == null || !wall.containsKey(r.i("id")))
                return rescode(404);
            for (Photo ph : wall.values())
                ph.portrait = ph.id == r.i("id") ? 1 : 0;
            return rescode(200);
        });

        // people nearby
        E.put("cityuser.php", r -> {
            int u = r.i("u");
            for (Map<Integer, String> c : cityUsers.values())
                c.remove(u);
            Map<Integer, String> city = cityUsers.computeIfAbsent(r.i("cc"), k -> new LinkedHashMap<>());
            city.put(u, r.s("data"));
            JSONArray list = new JSONArray();
            int skip = r.i("csdn"), num = r.i("num") > 0 ? r.i("num") : 20;
            for (Map.Entry<Integer, String> c : city.entrySet())
                if (c.getKey() != u && skip-- <= 0 && list.length() < num)
                    list.put(json("uid", c.getKey(), "data", c.getValue()));
            return json("uinfos", list);
        });
        E.put("cityusercln.php", r -> {
            for (Map<Integer, String> c : cityUsers.values())
                c.remove(r.i("u"));
            return rescode(0);
        });

        // landmarks (lbz): a search lists those within 0.05 degrees of the point
        E.put("lbzcrt.php", r -> {
            JSONObject z = json("lid", sNextId++, "cat", r.i("cat"), "lat", r.d("lat"), "lot", r.d("lot"),
                    "name", r.s("name"), "addr", r.s("addr"), "menu", r.s("menu"));
            lbzs.add(z);
            return json("rescode", 0, "lid", z.getLong("lid"));
        });
        E.put("lbzsch.php", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject z : lbzs)
                if (Math.abs(z.getDouble("lat") - r.d("lat")) <= 0.05 && Math.abs(z.getDouble("lot") - r.d("lot")) <= 0.05)
                    list.put(z);
            return list;
        });

        // bulletins and rings
        E.put("pullbulletin.php", r -> {
            JSONArray list = new JSONArray();
            for (Bulletin b : bulletins)
                if (b.id > r.i("id"))
                    list.put(json("id", b.id, "type", b.type, "ts", b.ts, "descp", b.descp, "title", b.title,
                            "content", "http://bulletin.voiceapp.example/bulletin/" + b.id + ".html", "inner_url", ""));
            return list;
        });
        E.put("pullringlist.php", r -> new JSONArray(rings));

        // third-party services the app calls
        E.put("staticmap", r -> mapImage(r.s("location")));
        E.put("friends.json", r -> {
            JSONArray users = new JSONArray();
            // Lists every stored account that has a Weibo id other than the requested uid, whether
            // or not it is a friend of that user, all in one page (next_cursor is always 0). This
            // is unlike Weibo's friends API, which returns only the friends of that user, page by
            // page.
            for (Account a : S.accounts.values())
                if (a.weibo.length() > 0 && !a.weibo.equals(r.s("uid")))
                    users.put(json("id", a.weibo, "screen_name", a.nick));
            return json("users", users, "total_number", users.length(), "next_cursor", 0);
        });
    }
}
