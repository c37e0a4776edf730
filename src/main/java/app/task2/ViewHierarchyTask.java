/*
 * Serializes a JSON payload in the background, then in onPostExecute marks the hierarchy state of
 * every registered view whose tag is in the task's tag set. Mode 0 always publishes and sets state
 * 3. Any other mode publishes only when the payload differs from the holder's lastJson, replaces
 * lastJson with it, and sets state 2. Views whose minTimestamp is above the task's timestamp are
 * left alone, and every run ends by starting the next queued task.
 */
package app.task2;

import android.text.TextUtils;

import app.callback.ColorPickCallback;
import app.json.JsonUtil;
import app.node.ViewNode;
import app.registry.ViewRegistry;
import app.compat.ViewState;
import app.util.Logger2;

import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;

public final class ViewHierarchyTask extends QueuedTask {
    public final int mode;
    public final JSONObject payload;
    public final long timestamp;
    public final HashSet tags;

    public ViewHierarchyTask(ColorPickCallback colorPickCallback, HashSet hashSet, JSONObject jSONObject, long timestamp, int i) {
        super(colorPickCallback);
        this.mode = i;
        // Copies the tags, so later changes to the caller's set don't alter which views this task
        // marks.
        this.tags = new HashSet(hashSet);
        this.payload = jSONObject;
        this.timestamp = timestamp;
    }

    @Override // app.task2.QueuedTask
    public final void runNext(String str) {
        ViewRegistry viewRegistry;
        int i = this.mode;
        long timestamp = this.timestamp;
        HashSet hashSet = this.tags;
        switch (i) {
            case 0:
                ViewRegistry viewRegistry2 = ViewRegistry.instance;
                if (viewRegistry2 != null) {
                    for (Object node : Collections.unmodifiableCollection(viewRegistry2.views)) {
                        ViewNode viewNode = (ViewNode) node;
                        if (hashSet.contains(viewNode.tag)) {
                            ViewState viewState = viewNode.state;
                            // A task with timestamp 100 skips a view whose minTimestamp is 150.
                            // The state-3 check also stops views that are already marked from
                            // being logged again.
                            if (timestamp >= viewState.minTimestamp && viewState.hierarchyState != 3) {
                                viewState.hierarchyState = 3;
                                Logger2.info(viewState.getLogTag(), "setNativeViewHierarchy", str);
                            }
                        }
                    }
                    break;
                }
                break;
            default:
                // A null or empty result, which doInBackground returns when the payload matched
                // lastJson, updates no views.
                if (!TextUtils.isEmpty(str) && (viewRegistry = ViewRegistry.instance) != null) {
                    for (Object node2 : Collections.unmodifiableCollection(viewRegistry.views)) {
                        ViewNode viewNode2 = (ViewNode) node2;
                        if (hashSet.contains(viewNode2.tag)) {
                            ViewState viewState2 = viewNode2.state;
                            if (timestamp >= viewState2.minTimestamp) {
                                viewState2.hierarchyState = 2;
                                Logger2.info(viewState2.getLogTag(), "setNativeViewHierarchy", str);
                            }
                        }
                    }
                }
                break;
        }
        // Runs after the marking in both modes, so the next task starts only once this task has
        // set its states.
        super.runNext(str);
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] objArr) {
        switch (this.mode) {
            case 0:
                return this.payload.toString();
            default:
                // lastJson is shared through the holder, so this compares against the payload the
                // last publishing non-zero-mode task stored, or against null after a ResetTask.
                JSONObject jSONObject = (JSONObject) this.holder.lastJson;
                JSONObject jSONObject2 = this.payload;
                // Skip publishing when nothing changed since the last state
                if (JsonUtil.areEqual(jSONObject2, jSONObject)) {
                    return null;
                }
                this.holder.lastJson = jSONObject2;
                return jSONObject2.toString();
        }
    }

    @Override // app.task2.QueuedTask, android.os.AsyncTask
    public final void onPostExecute(Object obj) {
        switch (this.mode) {
            case 0:
                runNext((String) obj);
                return;
            default:
                runNext((String) obj);
                return;
        }
    }
}
