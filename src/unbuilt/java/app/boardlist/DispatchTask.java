/*
 * Runs one of several unrelated jobs chosen by taskId against one untyped target. run casts that
 * target to the type each job expects, so a target of the wrong type fails with a
 * ClassCastException. Task 6 chains into task 5 by posting a new DispatchTask whose target is the
 * task 6 object itself, so task 5 reaches the icon holder through two target hops.
 */
package app.boardlist;

import android.os.Handler;
import android.util.Log;
import com.socdm.d.adgeneration.nativead.ADGInformationIconView;
import com.socdm.d.adgeneration.utils.LogUtils;
import com.socdm.d.adgeneration.video.ADGPlayerAdManager;
import java.io.File;
import java.util.HashSet;
import app.crash.ScheduledTask;
import app.crash.SessionFilter;
import app.theme.ThemeColors;
import files.MultiFilter;

/**
 * The library half of app/boardlist/DispatchTask.java, kept out of the build: tasks 2 to 6 and 8
 * (a ThreadLocal flag, Crashlytics session files, a holder read and ad SDK views) and the
 * constructor of task 4, which the shrinker merged with the app's tasks. They stand here unchanged,
 * in their places.
 */
public final class DispatchTask implements Runnable {

    @Override
    public final void run() {
        File[] files;

        // Any taskId other than 2 to 6 and 8 matches no case and returns without effect.
        switch (taskId) {
            // ThreadLocal.set marks only the thread that is running this task.
            case 2:
                // Set the thread-local flag
                ThemeColors tc = (ThemeColors) target;
                ((ThreadLocal) tc.threadFlag).set(Boolean.TRUE);
                return;
            case 3:
                // Clear invalid session part files
                final ScheduledTask st = (ScheduledTask) target;
                files = st.listFiles(new SessionFilter(3));
                HashSet<String> validSessionPartIds = new HashSet<>();

                for (final File file : files) {
                    String message = "Found invalid session part file: " + file;
                    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                        Log.d("FirebaseCrashlytics", message, null);
                    }
                    // The id is the first 35 characters of the file name, so a shorter name throws
                    // StringIndexOutOfBoundsException. The set folds several part files of one
                    // session into one id.
                    validSessionPartIds.add(file.getName().substring(0, 35));
                }

                // The deletion pass runs only when the first pass collected at least one id.
                if (!validSessionPartIds.isEmpty()) {
                    final File[] toDelete = st.listFiles(new MultiFilter(validSessionPartIds, 3));
                    for (File file : toDelete) {
                        String message = "Deleting invalid session file: " + file;
                        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                            Log.d("FirebaseCrashlytics", message, null);
                        }
                        file.delete();
                    }
                }
                return;
            case 4:
                // Only reads the held value
                Object root = ((DialogHolder) target).value;
                return;
            case 5:
                ADGInformationIconView iconView = (ADGInformationIconView) ((com.socdm.d.adgeneration.video.view.b_2) ((DispatchTask) target).target).e;
                ADGInformationIconView.a(iconView, ADGInformationIconView.c(iconView), true);
                return;
            case 6:
                com.socdm.d.adgeneration.video.view.b_2 iconHolder = (com.socdm.d.adgeneration.video.view.b_2) target;
                ADGInformationIconView.b((ADGInformationIconView) iconHolder.e).startAnimation(iconHolder.d);
                // new Handler() binds to the Looper of the calling thread. Even with a 0 ms delay,
                // task 5 is queued behind the current message.
                new Handler().postDelayed(new DispatchTask(5, this), 0L);
                return;
            case 8:
                ADGPlayerAdManager manager = (ADGPlayerAdManager) target;
                if (ADGPlayerAdManager.a(manager) == null) {
                    LogUtils.e("Requesting is null");
                } else {
                    ADGPlayerAdManager.a(manager).loadXML(ADGPlayerAdManager.g(manager));
                }
                return;
        }
    }

    /**
     * The taskId argument is not read; this constructor selects case 4 whatever value is passed.
     */
    public DispatchTask(DialogHolder holder, int taskId) {
        this.taskId = 4;
        this.target = holder;
    }
}
