/*
 * Keeps two session IDs for the signed-in user and fetches each from a web API on a background
 * thread. setRonin stores the ID and password that both fetches send, and init hands a context to
 * the Key singleton that authenticate reads its keys from. authenticate posts the credentials with
 * an HMAC-SHA256 signature and keeps the second ':'-separated field of the reply.
 * authenticateForPosting posts only the credentials and keeps the second '='-separated field.
 * getSID and getSIDForPosting return null once a stored ID is more than 23 hours old.
 */
package ms.salt.en2ch2.api;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

import ms.salt.en2ch2.CommonUtil;
import ms.salt.en2ch2.util.Key;

public class Auth {
    private final static String TAG = "Salt Auth";
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static Auth instance = new Auth();
    /**
     * A null value means no usable session; the listeners report success by testing these for
     * non-null.
     */
    private String mstrSID = null, mstrSIDForPosting=null;
    /**
     * Start as empty strings, so a fetch before setRonin sends empty ID and PW fields.
     */
    private String mID = "", mPW = "";
    /**
     * Time in milliseconds when each ID was stored; 0 means none, and any value more than 23 hours
     * old counts as expired.
     */
    private long mlSID = 0, mlSIDForPosting = 0;

    private Auth(){
    }

    public interface OnProgressListener {
        void onFinish(boolean bResult);
    }

    /**
     * Hex-encodes the MAC with two lowercase digits per byte, so a byte of -1 becomes "ff" and a
     * 32-byte HMAC-SHA256 result becomes 64 characters.
     */
    private String byteArrayToString(byte[] in) {
        final StringBuffer out = new StringBuffer();
        for(byte b : in) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    public static Auth getInstance() {
        return instance;
    }

    /**
     * The listener is called on the worker thread, not on the caller's thread.
     */
    public void authenticate(final OnProgressListener listener){
        new Thread(new Runnable() {
            @Override
            public void run(){
                byte[] abHB = null;
                byte[] SecretKey = Key.getInstance().getPrivateKey().getBytes();
                SecretKeySpec signingKey = new SecretKeySpec(SecretKey, "HmacSHA256");
                // One timestamp is both signed and sent as CT, so the signature and the posted
                // fields describe the same values.
                String strCT = Long.toString(System.currentTimeMillis());
                try {
                    Mac mac = Mac.getInstance("HmacSHA256");
                    mac.init(signingKey);
                    // HB signs ID, PW, public key and CT joined in this order with no separators.
                    String strHashBaseTemp = mID + mPW + Key.getInstance().getPublicKey() + strCT;
                    mac.update(strHashBaseTemp.getBytes());
                    abHB = mac.doFinal();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                }
                // If the MAC could not be built, the thread ends here and the listener is never
                // called.
                if (abHB == null) return;
                HttpsURLConnection con = null;
                try {
                    java.net.URL url = new java.net.URL("https://api.5ch.net/v1/auth/");
                    con = (HttpsURLConnection) url.openConnection();
                    con.setRequestMethod("POST");
                    con.setRequestProperty("User-Agent", CommonUtil.getUserAgent());
                    con.setRequestProperty("X-2ch-UA", "En2ch/1.4.18");
                    StringBuilder sbHttpPostParam = new StringBuilder();
                    sbHttpPostParam.append("ID=");
                    // A null ID or PW leaves that field empty rather than writing "null".
                    if (mID != null)
                        sbHttpPostParam.append(URLEncoder.encode(mID, "utf-8"));
                    sbHttpPostParam.append("&PW=");
                    if (mPW != null)
                        sbHttpPostParam.append(URLEncoder.encode(mPW, "utf-8"));
                    sbHttpPostParam.append("&KY=");
                    sbHttpPostParam.append(URLEncoder.encode(Key.getInstance().getPublicKey(), "utf-8"));
                    sbHttpPostParam.append("&CT=");
                    sbHttpPostParam.append(URLEncoder.encode(strCT, "utf-8"));
                    sbHttpPostParam.append("&HB=");
                    sbHttpPostParam.append(URLEncoder.encode(byteArrayToString(abHB), "utf-8"));
                    String strHttpPostParam = sbHttpPostParam.toString();
                    // Must be set before getOutputStream so the connection sends a request body.
                    con.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                    wr.writeBytes(strHttpPostParam);
                    wr.flush();
                    wr.close();

                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String line;
                    StringBuilder sbResponse = new StringBuilder();
                    while ((line = in.readLine()) != null) {
                        sbResponse.append(line);
                    }
                    in.close();

                    // Only the second field is kept, so "X:abc" and "X:abc:def" both store "abc",
                    // and a reply with no ':' clears the ID.
                    String[] fields = sbResponse.toString().split(":");
                    if (fields.length >= 2) {
                        mstrSID = fields[1];
                        mlSID = System.currentTimeMillis();
                    }
                    else {
                        mstrSID = null;
                        mlSID = 0;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                // An IOException skips the assignments above, so a previously stored ID survives
                // and is reported as success.
                if (listener != null) {
                    if (mstrSID != null)
                        listener.onFinish(true);
                    else
                        listener.onFinish(false);
                }
            }
        }).start();
    }

    public void authenticateForPosting(final OnProgressListener listener){
        new Thread(new Runnable() {
            @Override
            public void run(){
                HttpsURLConnection con = null;
                try {
                    java.net.URL url = new java.net.URL("https://2chv.tora3.net/futen.cgi");
                    con = (HttpsURLConnection) url.openConnection();
                    con.setRequestMethod("POST");
                    con.setRequestProperty("User-Agent", CommonUtil.getUserAgent());
                    con.setRequestProperty("X-2ch-UA", "En2ch/1.4.18");
                    StringBuilder sbHttpPostParam = new StringBuilder();
                    sbHttpPostParam.append("ID=");
                    if (mID != null)
                        sbHttpPostParam.append(URLEncoder.encode(mID, "utf-8"));
                    sbHttpPostParam.append("&PW=");
                    if (mPW != null)
                        sbHttpPostParam.append(URLEncoder.encode(mPW, "utf-8"));
                    String strHttpPostParam = sbHttpPostParam.toString();
                    con.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                    wr.writeBytes(strHttpPostParam);
                    wr.flush();
                    wr.close();

                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String line;
                    StringBuilder sbResponse = new StringBuilder();
                    while ((line = in.readLine()) != null) {
                        sbResponse.append(line);
                    }
                    in.close();

                    // "X=abc" stores "abc"; a second field that contains "ERROR", or a reply with
                    // no '=', clears the posting ID.
                    String[] fields = sbResponse.toString().split("=");
                    if (fields.length >= 2 && fields[1].indexOf("ERROR") < 0) {
                        mstrSIDForPosting = fields[1];
                        mlSIDForPosting = System.currentTimeMillis();
                    }
                    else {
                        mstrSIDForPosting = null;
                        mlSIDForPosting = 0;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                if (listener != null) {
                    if (mstrSIDForPosting != null)
                        listener.onFinish(true);
                    else
                        listener.onFinish(false);
                }
            }
        }).start();
    }

    /**
     * Clears only the reading session; the posting session is left as it is.
     */
    public void forceClearAuth(){
        mstrSID = null;
        mlSID = 0;
    }

    public void forceClearAuthForPosting(){
        mstrSIDForPosting = null;
        mlSIDForPosting = 0;
    }

    public String getSID(){
        // 23 * 60 * 60 * 1000 is 82,800,000 ms. When the stored time is 0, the check always
        // passes, so the method returns null.
        if (mlSID + ( 23 * 60 * 60 * 1000) < System.currentTimeMillis()) {
            mlSID = 0;
            mstrSID = null;
        }
        return mstrSID;
    }

    public String getSIDForPosting(){
        if (mlSIDForPosting + ( 23 * 60 * 60 * 1000) < System.currentTimeMillis()) {
            mlSIDForPosting = 0;
            mstrSIDForPosting = null;
        }
        return mstrSIDForPosting;
    }

    public void init(Context context){
        Key.getInstance().init(context);
    }

    /**
     * Does not clear either stored ID; the new credentials are used only by the next fetch.
     */
    public void setRonin(String strID, String strPW){
        mID = strID;
        mPW = strPW;
    }
}
