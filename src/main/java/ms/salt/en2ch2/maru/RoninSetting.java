/*
 * Holds an enabled flag, an ID and a password, all set once in the constructor and exposed only
 * through getters.
 */
package ms.salt.en2ch2.maru;

public class RoninSetting {
    private boolean mbMaru;
    private String mstrID;
    private String mstrPW;

    public RoninSetting(boolean bMaru, String strID, String strPW) {
        mbMaru = bMaru;

        mstrID = strID;
        mstrPW = strPW;
    }

    public boolean isMaruEnabled() {
        return mbMaru;
    }

    public String getID() {
        return mstrID;
    }

    public String getPW() {
        return mstrPW;
    }
}
