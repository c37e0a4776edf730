/*
 * Clears the holder's stored lastJson in the background, then lets the inherited onPostExecute
 * start the next queued task.
 */
package app.task2;

import app.callback.ColorPickCallback;

public final class ResetTask extends QueuedTask {
    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] objArr) {
        this.holder.lastJson = null;
        return null;
    }

    public ResetTask(ColorPickCallback colorPickCallback) {
        super(colorPickCallback);
    }
}
