/*
 * Base for AsyncTasks that run one at a time through a shared TaskParams. When a task finishes,
 * onPostExecute hands its result to runNext, which polls the next pending task, records it as
 * current and starts it on the queue's executor.
 */
package app.task2;

import app.callback.ColorPickCallback;
import app.dispatch.TaskParams;

import android.os.AsyncTask;

import java.util.ArrayDeque;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class QueuedTask extends AsyncTask {
    public final ColorPickCallback holder;
    public TaskParams queue;

    public QueuedTask(ColorPickCallback holder) {
        this.holder = holder;
    }

    // Clears the finished task and starts the next pending one, if any
    public void runNext(String str) {
        TaskParams taskParams = this.queue;
        // With no queue attached, finishing starts nothing.
        if (taskParams != null) {
            taskParams.currentTask = null;
            QueuedTask queuedTask = (QueuedTask) ((ArrayDeque) taskParams.pendingTasks).poll();
            taskParams.currentTask = queuedTask;
            if (queuedTask != null) {
                queuedTask.executeOnExecutor((ThreadPoolExecutor) taskParams.executor);
            }
        }
    }

    @Override // android.os.AsyncTask
    public void onPostExecute(Object obj) {
        runNext((String) obj);
    }
}
