/*
 * Holds a fixed authentication flag, ID and password; run sends the ID and password as the ID and
 * PW form fields.
 */
package ms.salt.en2ch2.maru;

public class MaruSetting {
    private boolean mbMaru;
    private String mstrID;
    private String mstrPW;

    public MaruSetting(boolean bMaru, String strID, String strPW) {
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
