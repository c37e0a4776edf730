/*
 * Unpacks a font archive bundled in the app's assets into a directory named by a ResListAdapter.
 * The three untyped fields are cast inside run(): primary to the adapter that gives the target
 * directory, secondary to the Handler used to post UI work, and tertiary to the activity whose
 * assets and context are used. ToastRunnable is posted with code 0 before extraction and with code
 * 1 afterwards, and a separate toast reports I/O failure.
 */
package app.core;

import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.reslist.ResListAdapter;
import app.reslist.ToastRunnable;
import ms.salt.en2ch2.reslist.ResListActivity;

/**
 * Runnable that carries out one of several background jobs, selected by {@link #taskType}.
 */
public final class BackgroundTask implements Runnable {
    /**
     * Every value takes the switch's single default branch, so the job performed never depends on
     * it.
     */
    public final int taskType;
    /**
     * Because the fields are untyped, an object of the wrong kind fails only at the casts in
     * run(), with a ClassCastException.
     */
    public Object primary;
    public Object secondary;
    public Object tertiary;

    public BackgroundTask(Object primary, Object secondary, Object tertiary, int taskType) {
        this.taskType = taskType;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    @Override
    public final void run() {
        int i = this.taskType;
        switch (i) {
            default: {
                final Handler handler = (Handler) this.secondary;
                // The start notice is queued on the Handler's thread while extraction continues on
                // this one.
                handler.post(new ToastRunnable(this, 0));
                String fontDir = ((ResListAdapter) this.primary).fontDir;
                // Only the last path level is created and the result is ignored, so an existing
                // directory is accepted.
                new File(fontDir).mkdir();
                final ResListActivity resListActivity = (ResListActivity) this.tertiary;
                ZipInputStream zipInputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    InputStream open = resListActivity.getAssets().open("fonts/monaya.zip", 2);
                    zipInputStream = new ZipInputStream(open);
                    for (ZipEntry nextEntry = zipInputStream.getNextEntry(); nextEntry != null; nextEntry = zipInputStream.getNextEntry()) {
                        String name = nextEntry.getName();
                        // Canonicalising resolves ".." segments, so an entry such as "../x.ttf"
                        // falls outside fontDir + "/" and is skipped.
                        String canonicalPath = new File(fontDir + "/", nextEntry.getName()).getCanonicalPath();
                        StringBuilder sb = new StringBuilder();
                        sb.append(fontDir);
                        sb.append("/");
                        // skip entries that would land outside the font directory
                        if (!canonicalPath.startsWith(sb.toString())) {
                            continue;
                        } else {
                            // The output file uses the raw entry name, and any existing file of
                            // that name is overwritten.
                            fileOutputStream = new FileOutputStream(fontDir + "/" + name);
                            byte[] buffer = new byte[4096];
                            while (true) {
                                // read returns -1 at the end of the current entry, so each file
                                // receives only that entry's bytes.
                                int read = zipInputStream.read(buffer, 0, 4096);
                                if (read > -1) {
                                    fileOutputStream.write(buffer, 0, read);
                                } else {
                                    break;
                                }
                            }
                            fileOutputStream.close();
                            zipInputStream.closeEntry();
                        }
                    }
                    zipInputStream.close();
                } catch (FileNotFoundException e11) {
                } catch (IOException e12) {
                    // Any other IOException, including one from the write loop, is reported as
                    // lack of space. The stream and the open output file are closed below.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(resListActivity, "No enough space to extract font...\nフォントを展開する容量がありません。。。", 1).show();
                        }
                    });
                } finally {
                    try {
                        if (fileOutputStream != null) fileOutputStream.close();
                    } catch (IOException e13) {
                    }
                    try {
                        if (zipInputStream != null) zipInputStream.close();
                    } catch (IOException e14) {
                    }
                }
                // This runs after success, after a silently swallowed FileNotFoundException and
                // after a reported IOException alike.
                handler.post(new ToastRunnable(this, 1));
                return;
            }
        }
    }
}
