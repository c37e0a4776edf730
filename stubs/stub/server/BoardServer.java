/*
 * Routes every proxied request by path in the synchronized handle: image files under /img/, the
 * board menu, POSTs under /v1/ to the talk API, POSTs to /test/bbs.cgi, then BOARD/subject.txt and
 * BOARD/dat/KEY.dat, with anything else answered 404. The constructor copies the seed into a fresh
 * temp folder once, so every later read and append touches only that copy. Both post paths end in
 * append, which writes one Shift_JIS line and returns the file's new line count as the post
 * number. bbs.cgi's pending and accepted cookies live only as long as one instance, while the talk
 * API's token and session-key sets are static. Because handle is synchronized, those sets and the
 * dat appends are used by one request at a time.
 */
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stub.server.TlsProxyServer.Request;
import stub.server.TlsProxyServer.Response;

/**
 * Local stand-in of the board servers (5ch-style hosts: bbsmenu.html, subject.txt, dat files, bbs.cgi) and of the
 * talk-platform API (api.talk-platform.com /v1/auth/, /v1/login/, /v1/classic/BOARD/KEY, /v1/bbs.cgi), which
 * cannot be had here. JDK classes only. It is reached as an HTTP proxy on 127.0.0.1 (TlsProxyServer), the way
 * the app's proxy preferences send its traffic; image links of its posts are served to 127.0.0.1:port directly.
 * Everything it answers is made from its data folder (a temp dir, seeded from the files in the folder given by
 * the system property stub.seed.dir, default stubs/stub/server/seed): boards.tsv (category, host, board, title)
 * and BOARD/KEY.dat (UTF-8 dat lines; "{self}" stands for 127.0.0.1:port), written out as Shift_JIS; posts
 * append to them. The talk-platform signatures (HB, hobo, X-Write-Token) are not checked: their keys are hidden.
 * Logins are normal accounts (never PREMIUM).
 */
public final class BoardServer implements TlsProxyServer.Handler, Closeable {
    private static final Charset SJIS = Charset.forName("Shift_JIS");
    private static final String COOKIE = "bbs_cookie";
    private static final String HIDDEN = "bbs_confirm";
    private static final String DEFAULT_NAME = "名無しさん";

    /** One board of boards.tsv. */
    private static final class Board {
        String category, host, name, title;
    }

    private final List<Board> boards = new ArrayList<>();
    private final File data;
    private final TlsProxyServer proxy;
    private final SecureRandom random = new SecureRandom();
    /** bbs.cgi: cookie value → the hidden field value of its confirmation page; cookies past the confirmation. */
    private final Map<String, String> pendingCookies = new HashMap<>();
    private final Set<String> acceptedCookies = new HashSet<>();
    /**
     * talk API: tokens given by /v1/auth/, session keys given by /v1/login/. Static: like the real ones they outlive
     * a restart of the server (the app keeps its token for 23 h in a static session).
     */
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static final Set<String> sessionKeys = ConcurrentHashMap.newKeySet();

    /**
     * Starts the server on an ephemeral port of 127.0.0.1 with a new data folder, the TLS keystore of the system
     * properties stub.tls.keystore / stub.tls.pass and the seed of stub.seed.dir.
     */
    public static BoardServer start() throws Exception {
        return new BoardServer(new File(System.getProperty("stub.seed.dir", "stubs/stub/server/seed")),
                System.getProperty("stub.tls.keystore"), System.getProperty("stub.tls.pass"));
    }

    public BoardServer(File seed, String keystore, String pass) throws Exception {
        if (keystore == null || pass == null) {
            throw new IllegalStateException("system properties stub.tls.keystore and stub.tls.pass are not set");
        }
        data = Files.createTempDirectory("board-server").toFile();
        proxy = new TlsProxyServer(keystore, pass.toCharArray(), this);
        String self = "127.0.0.1:" + proxy.port();
        for (String line : Files.readAllLines(new File(seed, "boards.tsv").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 4) {
                continue;
            }
            Board b = new Board();
            b.category = f[0];
            b.host = f[1];
            b.name = f[2];
            b.title = f[3];
            boards.add(b);
            File dir = new File(data, b.name + "/dat");
            dir.mkdirs();
            File[] dats = new File(seed, b.name).listFiles();
            for (File dat : dats == null ? new File[0] : dats) {
                String text = new String(Files.readAllBytes(dat.toPath()), StandardCharsets.UTF_8);
                Files.write(new File(dir, dat.getName()).toPath(), text.replace("{self}", self).getBytes(SJIS));
            }
        }
        File images = new File(seed, "img");
        File[] files = images.listFiles();
        new File(data, "img").mkdirs();
        for (File image : files == null ? new File[0] : files) {
            Files.copy(image.toPath(), new File(data, "img/" + image.getName()).toPath());
        }
    }

    public int port() {
        return proxy.port();
    }

    /** The data folder: boards.tsv's boards as BOARD/dat/KEY.dat (Shift_JIS) and img/. */
    public File dataDir() {
        return data;
    }

    /** One line per request answered, e.g. "http GET news.5ch.io/news/subject.txt 200". */
    public List<String> log() {
        return proxy.log;
    }

    @Override
    public void close() throws IOException {
        proxy.close();
    }

    @Override
    public synchronized Response handle(Request q) throws IOException {
        String path = q.path.indexOf('?') < 0 ? q.path : q.path.substring(0, q.path.indexOf('?'));
        if (path.startsWith("/img/") && !path.contains("..")) {
            File f = new File(data, path);
            String type = URLConnection.guessContentTypeFromName(f.getName());
            return f.isFile() ? Response.bytes(q, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()))
                    : notFound(path);
        }
        if (path.equals("/bbsmenu.html")) {
            return menu(q.host);
        }
        if (path.startsWith("/v1/") && q.method.equals("POST")) {
            return talkApi(q, path);
        }
        if (path.equals("/test/bbs.cgi") && q.method.equals("POST")) {
            return bbsCgi(q);
        }
        String[] p = path.split("/");
        Board b = p.length >= 3 ? board(q.host, p[1]) : null;
        if (b != null && p.length == 3 && p[2].equals("subject.txt")) {
            return subject(q, b);
        }
        if (b != null && p.length == 4 && p[2].equals("dat")) {
            File dat = new File(data, b.name + "/dat/" + p[3]);
            return dat.isFile() && p[3].endsWith(".dat") ? file(q, dat) : notFound(path);
        }
        return notFound(path);
    }

    /** The board NAME on HOST; on 127.0.0.1 any board. */
    private Board board(String host, String name) {
        for (Board b : boards) {
            if (b.name.equals(name) && (b.host.equals(host) || host == null || host.equals("127.0.0.1") || host.equals("localhost"))) {
                return b;
            }
        }
        return null;
    }

    private File datFile(Board b, String key) {
        return b == null || key == null || !key.matches("\\d+") ? null : new File(data, b.name + "/dat/" + key + ".dat");
    }

    /** The boards in the domain of HOST (its last two labels), by category, as BoardListLoader reads them. */
    private Response menu(String host) {
        String domain = host.substring(host.lastIndexOf('.', host.lastIndexOf('.') - 1) + 1);
        StringBuilder s = new StringBuilder("<HTML>\n<HEAD>\n<META http-equiv=\"Content-Type\" content=\"text/html; charset=Shift_JIS\">\n"
                + "<TITLE>BBS MENU</TITLE>\n</HEAD>\n<BODY>\n");
        String category = null;
        for (Board b : boards) {
            if (!b.host.endsWith("." + domain)) {
                continue;
            }
            if (!b.category.equals(category)) {
                category = b.category;
                s.append("<BR><BR><B>").append(category).append("</B><BR>\n");
            }
            s.append("<A HREF=http://").append(b.host).append('/').append(b.name).append("/>").append(b.title).append("</A><br>\n");
        }
        s.append("</BODY></HTML>\n");
        return Response.of(200, "OK", "text/html; charset=Shift_JIS", s.toString().getBytes(SJIS));
    }

    /** "KEY.dat<>TITLE (N)" per thread, the last written first. */
    private Response subject(Request q, Board b) throws IOException {
        File[] dats = new File(data, b.name + "/dat").listFiles((dir, n) -> n.endsWith(".dat"));
        List<File> list = new ArrayList<>(List.of(dats == null ? new File[0] : dats));
        list.sort((x, y) -> x.lastModified() != y.lastModified() ? Long.compare(y.lastModified(), x.lastModified())
                : y.getName().compareTo(x.getName()));
        StringBuilder s = new StringBuilder();
        for (File dat : list) {
            List<String> lines = Files.readAllLines(dat.toPath(), SJIS);
            String[] first = lines.isEmpty() ? new String[0] : lines.get(0).split("<>", -1);
            s.append(dat.getName()).append("<>").append(first.length >= 5 ? first[4] : "").append(" (").append(lines.size()).append(")\n");
        }
        return Response.bytes(q, "text/plain; charset=Shift_JIS", s.toString().getBytes(SJIS));
    }

    /** The file with Last-Modified (the app keeps a dat only when it has one), honouring Range. */
    private Response file(Request q, File f) throws IOException {
        Response r = Response.bytes(q, "text/plain; charset=Shift_JIS", Files.readAllBytes(f.toPath()));
        r.headers.put("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                Instant.ofEpochMilli(f.lastModified()).atZone(ZoneOffset.UTC)));
        return r;
    }

    /** POST https://HOST/test/bbs.cgi: a confirmation page with a cookie and a hidden field first, then the post. */
    private Response bbsCgi(Request q) throws IOException {
        Map<String, String> form = form(q.body, SJIS);
        Board b = board(q.host, form.get("bbs"));
        File dat = datFile(b, form.get("key"));
        String message = form.getOrDefault("MESSAGE", "");
        String cookie = null;
        for (String c : q.headers.getOrDefault("Cookie", "").split(";")) {
            if (c.trim().startsWith(COOKIE + "=")) {
                cookie = c.trim().substring(COOKIE.length() + 1);
            }
        }
        if (dat == null || !dat.isFile()) {
            return bbsPage("ＥＲＲＯＲ！", "ＥＲＲＯＲ：該当するスレッドは存在しません。", cookie);
        }
        if (message.isBlank()) {
            return bbsPage("ＥＲＲＯＲ！", "ＥＲＲＯＲ：本文がありません！", cookie);
        }
        String hidden = cookie == null ? null : pendingCookies.get(cookie);
        if (cookie == null || !acceptedCookies.contains(cookie) && !(hidden != null && hidden.equals(form.get(HIDDEN)))) {
            if (hidden == null) {
                cookie = token();
                hidden = token();
                pendingCookies.put(cookie, hidden);
            }
            String body = "書き込み確認します。<br>投稿者：" + escape(form.getOrDefault("FROM", "")) + "<br>E-mail："
                    + escape(form.getOrDefault("mail", "")) + "<br>内容：<br>" + escape(message).replace("\n", "<br>")
                    + "<br><form method=POST action=\"../test/bbs.cgi?guid=ON\">\n<input type=hidden name=\"" + HIDDEN
                    + "\" value=\"" + hidden + "\">\n<input type=submit value=\"上記全てを承諾して書き込む\" name=\"submit\"></form>";
            return bbsPage("■ 書き込み確認 ■", body, cookie);
        }
        acceptedCookies.add(cookie);
        append(dat, form.get("FROM"), form.get("mail"), message, cookie + b.name);
        return bbsPage("書きこみました。", "書きこみが終わりました。<br><br>画面を切り替えるまでしばらくお待ち下さい。", cookie);
    }

    private Response bbsPage(String title, String body, String cookie) {
        String html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=Shift_JIS\"><title>" + title
                + "</title></head>\n<body>\n<b>" + title + "</b><br>\n" + body + "\n</body></html>\n";
        Response r = Response.of(200, "OK", "text/html; charset=Shift_JIS", encode(html));
        if (cookie != null) {
            r.headers.put("Set-Cookie", COOKIE + "=" + cookie + "; path=/");
        }
        return r;
    }

    private Response talkApi(Request q, String path) throws IOException {
        Map<String, String> form = form(q.body, StandardCharsets.UTF_8);
        if (path.equals("/v1/auth/")) {
            String token = token();
            tokens.add(token);
            return text(200, "SESSION-ID=Monazilla/1.00:" + token);
        }
        if (path.equals("/v1/login/")) {
            if (form.getOrDefault("ID", "").isEmpty() || form.getOrDefault("PW", "").isEmpty()) {
                return text(200, "ERROR:ID or PW is empty");
            }
            String key = token();
            sessionKeys.add(key);
            return text(200, "SESSION-ID=Monazilla/1.00:" + key);
        }
        if (!tokens.contains(form.get("sid"))) {
            return text(401, "ERROR: sid is not valid, authenticate again");
        }
        String[] p = path.split("/");
        if (p.length == 5 && p[2].equals("classic")) {
            File dat = datFile(board(null, p[3]), p[4]);
            return dat != null && dat.isFile() ? file(q, dat) : json(404, "no such thread");
        }
        if (path.equals("/v1/bbs.cgi")) {
            File dat = datFile(board(null, form.get("bbs")), form.get("key"));
            if (dat == null || !dat.isFile()) {
                return json(404, "no such thread");
            }
            if (form.getOrDefault("MESSAGE", "").isBlank()) {
                return json(400, "本文がありません");
            }
            String talkSid = q.header("X-Talk-Sid");
            String who = talkSid != null && sessionKeys.contains(talkSid) ? talkSid : form.get("sid");
            int number = append(dat, form.get("FROM"), form.get("mail"), form.get("MESSAGE"), who + form.get("bbs"));
            Response r = text(200, "{\"bbs\":\"" + form.get("bbs") + "\",\"key\":\"" + form.get("key") + "\",\"number\":" + number + "}");
            String writeKey = q.header("X-Write-Key");
            r.headers.put("x-write-key", writeKey != null ? writeKey : token());
            return r;
        }
        return notFound(path);
    }

    /** Appends one dat line "name<>mail<>date ID:x<>body<>" and answers its number. */
    private int append(File dat, String name, String mail, String message, String idSeed) throws IOException {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Tokyo"));
        String date = now.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + "(" + "日月火水木金土".charAt(now.getDayOfWeek().getValue() % 7)
                + ") " + now.format(DateTimeFormatter.ofPattern("HH:mm:ss.SS"));
        String id;
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest((idSeed + now.toLocalDate()).getBytes(StandardCharsets.UTF_8));
            id = Base64.getEncoder().encodeToString(h).substring(0, 8);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        String n = name == null || name.isBlank() ? DEFAULT_NAME : escape(name);
        String body = " " + escape(message).replace("\r\n", "\n").replace("\n", " <br> ") + " ";
        String line = n + "<>" + (mail == null ? "" : escape(mail)) + "<>" + date + " ID:" + id + "<>" + body + "<>\n";
        Files.write(dat.toPath(), encode(line), StandardOpenOption.APPEND);
        return Files.readAllLines(dat.toPath(), SJIS).size();
    }

    /** Shift_JIS, with characters it lacks as numeric character references. */
    private static byte[] encode(String s) {
        CharsetEncoder enc = SJIS.newEncoder();
        StringBuilder b = new StringBuilder();
        s.codePoints().forEach(c -> {
            String ch = new String(Character.toChars(c));
            b.append(enc.canEncode(ch) ? ch : "&#" + c + ";");
        });
        return b.toString().getBytes(SJIS);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** An x-www-form-urlencoded body; the first value of each name. */
    private static Map<String, String> form(byte[] body, Charset cs) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.putIfAbsent(decode(pair.substring(0, eq), cs), decode(pair.substring(eq + 1), cs));
            }
        }
        return m;
    }

    /** Percent-decoding to bytes first (URLDecoder splits "%83e" of Shift_JIS, where a byte stays a letter). */
    private static String decode(String s, Charset cs) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                b.write(c == '+' ? ' ' : c);
            }
        }
        return new String(b.toByteArray(), cs);
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static Response text(int status, String text) {
        return Response.of(status, status == 200 ? "OK" : "Error", "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Response json(int status, String message) {
        return Response.of(status, "Error", "application/json; charset=UTF-8",
                ("{\"error\":{\"message\":\"" + message + "\"}}").getBytes(StandardCharsets.UTF_8));
    }

    private static Response notFound(String path) {
        return Response.of(404, "Not Found", "text/plain; charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
    }
}
