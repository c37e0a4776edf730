package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Part of the local stand-in of the board servers and the talk-platform API (see BoardServer), JDK classes only:
 * one HTTP proxy on 127.0.0.1. A request with an absolute URI ("GET http://host/path") is answered here; after
 * "CONNECT host:443" the same socket is wrapped in server-side TLS (certificate from the PKCS12 keystore whose
 * names are the stand-in hosts) and the requests inside the tunnel are answered too. A request in origin form
 * straight to this port (an image link to 127.0.0.1:port) is answered as well. Keep-alive; request bodies need
 * Content-Length.
 */
public final class TlsProxyServer implements Closeable {
    public static final class Request {
        public String scheme, method, host, target, path;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public byte[] body = new byte[0];

        public String header(String name) {
            return headers.get(name);
        }
    }

    public static final class Response {
        public int status = 200;
        public String reason = "OK";
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public static Response of(int status, String reason, String contentType, byte[] body) {
            Response r = new Response();
            r.status = status;
            r.reason = reason;
            r.headers.put("Content-Type", contentType);
            r.body = body;
            return r;
        }

        /** 200 with the whole body, or 206 + Content-Range for "Range: bytes=N-" / "bytes=N-M" (any case); 416 past the end. */
        public static Response bytes(Request q, String contentType, byte[] all) {
            Response r = of(200, "OK", contentType, all);
            String range = q.header("Range");
            if (range != null && range.toLowerCase().startsWith("bytes=") && !range.contains(",")) {
                String[] se = range.substring(6).split("-", -1);
                int start = Integer.parseInt(se[0].trim());
                int end = se[1].isBlank() ? all.length - 1 : Math.min(Integer.parseInt(se[1].trim()), all.length - 1);
                if (start >= all.length) {
                    r.status = 416;
                    r.reason = "Range Not Satisfiable";
                    r.body = new byte[0];
                    r.headers.put("Content-Range", "bytes */" + all.length);
                    return r;
                }
                r.status = 206;
                r.reason = "Partial Content";
                r.body = Arrays.copyOfRange(all, start, end + 1);
                r.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
            }
            r.headers.put("Accept-Ranges", "bytes");
            return r;
        }
    }

    public interface Handler {
        Response handle(Request r) throws IOException;
    }

    private final ServerSocket server;
    private final SSLContext tls;
    private final Handler handler;
    /** One line per request seen, e.g. "https POST api.talk-platform.com/v1/auth/ 200". */
    public final List<String> log = new CopyOnWriteArrayList<>();

    /**
     * keystore: PKCS12 file with one key entry. The TLS context is taken with no provider name: inside Robolectric
     * that is Conscrypt, which must make the first TLS socket of the JVM.
     */
    public TlsProxyServer(String keystore, char[] pass, Handler handler) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        this.handler = handler;
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread t = new Thread(this::acceptLoop, "board-server-accept");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "board-server-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket s) {
        try (Socket raw = s) {
            raw.setSoTimeout(30000);
            loop(raw, raw.getInputStream(), raw.getOutputStream(), "http", null);
        } catch (Exception e) {
            log.add("! " + e);
        }
    }

    /** Reads requests until EOF or "Connection: close"; a CONNECT switches this connection to TLS. */
    private void loop(Socket raw, InputStream in, OutputStream out, String scheme, String tunnelHost) throws Exception {
        while (true) {
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return;
            }
            String[] parts = line.split(" ");
            Request q = new Request();
            q.scheme = scheme;
            q.method = parts[0];
            q.target = parts[1];
            for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                int c = h.indexOf(':');
                q.headers.put(h.substring(0, c).trim(), h.substring(c + 1).trim());
            }
            if (q.method.equals("CONNECT") && tunnelHost == null) {
                String host = q.target.substring(0, q.target.lastIndexOf(':'));
                int port = Integer.parseInt(q.target.substring(q.target.lastIndexOf(':') + 1));
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                // the same socket, now as the TLS server (autoClose: closing t closes raw)
                try (SSLSocket t = (SSLSocket) tls.getSocketFactory().createSocket(raw, host, port, true)) {
                    t.setUseClientMode(false);
                    t.startHandshake();
                    loop(t, t.getInputStream(), t.getOutputStream(), "https", host);
                }
                return;
            }
            String len = q.header("Content-Length");
            if (len != null) {
                q.body = in.readNBytes(Integer.parseInt(len));
            }
            if (q.target.startsWith("http://")) {   // absolute URI (proxy request)
                URI u = URI.create(q.target);
                q.host = u.getHost();
                q.path = u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
            } else {                                 // origin form: inside a tunnel, or straight to this port
                String h = q.header("Host");
                q.host = tunnelHost != null ? tunnelHost : h == null ? "" : h.replaceFirst(":\\d+$", "");
                q.path = q.target;
            }
            Response r;
            if (q.target.startsWith("https://")) {   // a client that should have sent CONNECT sent the https URL in clear
                r = Response.of(400, "Bad Request", "text/plain", ("https URI without CONNECT: " + q.target).getBytes(StandardCharsets.UTF_8));
            } else {
                try {
                    r = handler.handle(q);
                } catch (RuntimeException e) {
                    r = Response.of(500, "Server Error", "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            log.add(scheme + " " + q.method + " " + q.host + q.path + " " + r.status);
            boolean close = "close".equalsIgnoreCase(q.header("Connection")) || "close".equalsIgnoreCase(q.header("Proxy-Connection"));
            StringBuilder head = new StringBuilder("HTTP/1.1 " + r.status + " " + r.reason + "\r\n");
            r.headers.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
            head.append("Content-Length: ").append(r.body.length).append("\r\n");
            if (close) {
                head.append("Connection: close\r\n");
            }
            head.append("\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            if (!q.method.equals("HEAD")) {
                out.write(r.body);
            }
            out.flush();
            if (close) {
                return;
            }
        }
    }

    /** One CRLF-ended line, byte by byte: nothing after the header block may be read ahead (TLS follows a CONNECT). */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c == -1 && b.size() == 0) {
            return null;
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }
}
