package keys;

import ms.salt.en2ch2.Const;

/**
 * The app key sent to the talk-platform API. The key is the one the code gives, Const.APP_KEY.
 * The object also serves as the lock under which the callers make their signing keys.
 */
public final class AppKeys {
    public static final AppKeys instance = new AppKeys();
    /** The same object, under the name PostActivity locks. */
    public static final AppKeys lock = instance;

    public String getAppKey() {
        return Const.APP_KEY;
    }
}
