/*
 * Holds a process-wide list of file paths being written, guarded by a private monitor, so
 * downloads to the same path can wait for each other. Checking and adding are separate calls. It
 * also exposes a shared database monitor object and reload flags for other code.
 */
package ms.salt.en2ch2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Lock {
    /**
     * Null whenever empty: created by the first lock and dropped when the last entry is removed.
     * The same path may appear more than once.
     */
    private static List<String> malstrFullPathName;
    public static final Object database = new Object();
    private static final Object file = new Object();

    public static boolean mbNeedToReloadThreadHistory;
    public static boolean mbNeedToReloadBoardHistory;
    public static boolean mbNeedToReloadShortcut;

    public static boolean isLockedByFullPathName(String strFullPathName) {
        synchronized (file) {
            if(malstrFullPathName != null) {
                int nListDataSize = malstrFullPathName.size();
                for (int i = 0; i < nListDataSize; i++) {
                    String strFullPathName2 = malstrFullPathName.get(i);
                    if(strFullPathName2.equals(strFullPathName) == true) {
                        return true;
                    }
                }

                return false;
            } else {
                return false;
            }
        }
    }

    public static void lockByFullPathName(String strFullPathName) {
        synchronized (file) {
            if(malstrFullPathName == null) {
                malstrFullPathName = new CopyOnWriteArrayList<>();
            }

            malstrFullPathName.add(strFullPathName);
        }
    }

    public static void unlockByFullPathName(String strFullPathName) {
        synchronized (file) {
            if (malstrFullPathName != null) {
                int nListDataSize = malstrFullPathName.size();
                // Removes only the first matching entry, so a path locked twice needs two unlocks.
                for (int i = 0; i < nListDataSize; i++) {
                    String strFullPathName2 = malstrFullPathName.get(i);
                    if (strFullPathName2.equals(strFullPathName) == true) {
                        malstrFullPathName.remove(i);
                        // nListDataSize was taken before the removal, so 1 means the list is now
                        // empty.
                        if (nListDataSize == 1) {
                            // リストの中身がたった1つのみだったので、リストのインスタンスを破棄
                            malstrFullPathName = null;
                        }
                        break;
                    }
                }
            }
        }
    }

}
