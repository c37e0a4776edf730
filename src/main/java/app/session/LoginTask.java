/*
 * As a Runnable, sends one signed login request and stores the reply in the given LoginSession. It
 * computes an HMAC-SHA256 over the user name, password, app key and current time, then posts these
 * as a form to one of two HTTPS endpoints chosen by authenticate. With authenticate set, the reply
 * fills token and tokenTime; otherwise it fills sessionKey, sessionKeyTime and premium. The
 * request goes through LoginSession.proxy when that is set. The callback then runs, and the caller
 * reads the result from the session.
 */
package app.session;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

import keys.AppKeys;
import app.download.BbsUtils;

public final class LoginTask implements Runnable {
    public final ConsentCallback callback;
    public final LoginSession session;
    public final boolean authenticate;

    public LoginTask(LoginSession session, boolean authenticate, ConsentCallback callback) {
        this.session = session;
        this.authenticate = authenticate;
        this.callback = callback;
    }

    @Override
    public void run() {
        final boolean authenticate = this.authenticate;
        final LoginSession session = this.session;

        final AppKeys keys = AppKeys.instance;
        final String hmackey;
        // Each run rebuilds the signing key by XORing every byte of the stored text with 0x04.
        // This happens while holding the lock on the shared AppKeys object.
        synchronized (keys) {
            byte[] hmackeySub = "ks}jit=u03^\\uML445CStbotc|Mntm".getBytes(StandardCharsets.US_ASCII);
            final byte xorCode = 0x04;
            for (int i = 0, len = hmackeySub.length; i < len; i++)
                hmackeySub[i] = (byte) (hmackeySub[i] ^ xorCode);
            hmackey = new String(hmackeySub);
        }

        byte[] sha256 = null;

        // getBytes here uses the platform default charset.
        final byte[] hmacKeyReal = hmackey.getBytes();
        final SecretKeySpec signingKey = new SecretKeySpec(hmacKeyReal, "HmacSHA256");

        final String timestamp = Long.toString(System.currentTimeMillis());
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            // The MAC input is the plain concatenation of user name, password, app key and
            // timestamp. The same timestamp string is sent as CT below, so both must come from one
            // value.
            mac.update((session.userName + session.password + keys.getAppKey() + timestamp).getBytes());
            final byte[] rawHmac = mac.doFinal();
            sha256 = rawHmac;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        // If the MAC could not be made, nothing is sent and the callback is not run.
        if (sha256 != null) {
            String postData = null;
            String urlStr = (authenticate)? "https://api.talk-platform.com/v1/auth/" : "https://api.talk-platform.com/v1/login/";

            HttpsURLConnection conn = null;
            try {
                final URL url = new URL(urlStr);
                final Proxy proxy = LoginSession.proxy;
                if (proxy != null)
                    conn = (HttpsURLConnection) url.openConnection(proxy);
                else
                    conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("User-Agent", BbsUtils.getUserAgent());
                conn.setRequestProperty("X-2ch-UA", "En2ch/1.6.21");
                // The body is ID, PW, KY, CT and HB joined with '&', each value URL-encoded as
                // UTF-8. A null user name or password leaves its field empty.
                final StringBuilder data = new StringBuilder();
                data.append("ID=");
                if (session.userName != null) data.append(URLEncoder.encode(session.userName, "utf-8"));
                data.append("&PW=");
                if (session.password != null) data.append(URLEncoder.encode(session.password, "utf-8"));
                data.append("&KY=");
                data.append(URLEncoder.encode(keys.getAppKey(), "utf-8"));
                data.append("&CT=");
                data.append(URLEncoder.encode(timestamp, "utf-8"));
                data.append("&HB=");
                final StringBuffer sb = new StringBuffer();
                // HB is the 32-byte MAC in lowercase hex, 64 characters long. %02x adds 256 to a
                // negative byte, so -85 becomes "ab".
                for (byte b : sha256) sb.append(String.format("%02x", b));
                data.append(URLEncoder.encode(sb.toString(), "utf-8"));
                postData = data.toString();
                conn.setDoOutput(true);
                // setDoOutput must come before getOutputStream for the POST body to be sent.
                final DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(postData);
                wr.flush();
                wr.close();

                final InputStream in = conn.getInputStream();
                final InputStreamReader inReader = new InputStreamReader(in);
                final BufferedReader bufReader = new BufferedReader(inReader);
                final StringBuilder sb2 = new StringBuilder();
                String line;
                // Reply lines are joined with no separator before splitting on ':'.
                while ((line = bufReader.readLine()) != null)
                    sb2.append(line);
                bufReader.close();

                if (authenticate) {
                    // The token is the text after the first ':' and before any second one, so
                    // "A:B:C" gives "B". A reply with no ':' clears it.
                    final String[] result = sb2.toString().split(":");
                    if (result.length >= 2) {
                        session.token = result[1];
                        session.tokenTime = System.currentTimeMillis();
                    }
                    else {
                        session.token = null;
                        session.tokenTime = 0;
                    }
                }
                else {
                    // A first part containing ERROR clears the key and premium. Otherwise the
                    // second part becomes the key, and premium is set by whether the first part
                    // contains PREMIUM. A reply with no ':' clears the key but leaves premium as
                    // it was.
                    final String[] result = sb2.toString().split(":");
                    if (result.length >= 2) {
                        if (result[0].contains("ERROR")) {
                            session.premium = false;
                            session.sessionKey = null;
                            session.sessionKeyTime = 0;
                        }
                        else {
                            session.sessionKey = result[1];
                            session.sessionKeyTime = System.currentTimeMillis();
                            if (result[0].contains("PREMIUM"))
                                session.premium = true;
                            else
                                session.premium = false;
                        }
                    }
                    else {
                        session.sessionKey = null;
                        session.sessionKeyTime = 0;
                    }
                }
            }
            catch (IOException e) {
                // A network error leaves the session fields as they were, so an earlier value
                // still present counts as success below.
                e.printStackTrace();
            }
            finally {
                if (conn != null) conn.disconnect();
            }

            // onReady runs whether or not a value was stored, so callers check the session fields
            // themselves.
            final ConsentCallback callback = this.callback;
            boolean success;
            if (authenticate)
                success = (session.token != null);
            else
                success = (session.sessionKey != null);
            if (success)
                callback.onReady();
            else
                callback.onReady();
        }
    }
}
