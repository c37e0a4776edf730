/*
 * Holds one shared set of login values: user name, password, a token and a session key, each value
 * paired with the time it was stored. The getters drop a value once it is more than 23 hours old.
 */
package app.session;

import java.net.Proxy;

/**
 * ログインセッション情報のクラス。
 *
 */
public final class LoginSession {
    public static final LoginSession instance = new LoginSession();
    static {
        instance.userName = "";
        instance.password = "";
        instance.premium = false;
    }

    public String userName, password;

    public String token;
    public long tokenTime;
    public String sessionKey;
    public long sessionKeyTime;

    public boolean premium;

    public static Proxy proxy = null;

    public String getToken() {
        // 23 hours is 82,800,000 ms, within int range. A time of 0 is always older, so a cleared
        // value stays null.
        if (tokenTime + 1000 * 60 * 60 * 23 < System.currentTimeMillis()) {
            tokenTime = 0;
            token = null;
        }
        return token;
    }

    public String getSessionKey() {
        if (sessionKeyTime + 1000 * 60 * 60 * 23 < System.currentTimeMillis()) {
            sessionKeyTime = 0;
            sessionKey = null;
        }
        return sessionKey;
    }

    /**
     * A change to either stored value drops the session key but keeps the token. The comparison is
     * skipped while the stored value is null.
     */
    public void setCredentials(String userName, String password) {
        if (this.userName != null)
            if (!this.userName.equals(userName))
                sessionKey = null;

        if (this.password != null)
            if (!this.password.equals(password))
                sessionKey = null;

        this.userName = userName;
        this.password = password;
    }
}
