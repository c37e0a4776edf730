package androidx.appcompat.widget;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.download.BbsUtils;
import app.threadlist.ThreadItem;
import ms.salt.en2ch2.reslist.ResListActivity;
import ms.salt.en2ch2.threadlist.ThreadListActivity;

/**
 * Row tap of the thread list (mode 2; target is the ThreadListActivity): opens the thread in
 * ResListActivity and remembers it, for the left swipe that reopens it and for onRestart, which
 * updates the row's counts on return.
 */
public final class ThreadRowClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final Object target;

    public ThreadRowClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        ThreadListActivity activity = (ThreadListActivity) target;
        if (position >= activity.adapter.items.size()) {
            return;
        }
        ThreadItem item = (ThreadItem) activity.adapter.items.get(position);
        // the filter's summary row is no thread
        if (item == null || item.idText == null || item.title == null) {
            return;
        }
        activity.forwardTarget = BbsUtils.buildDatUrl(activity.boardPath, item.idText);
        activity.spareText2 = activity.baseDir + activity.boardPath + "/dat/" + item.idText + ".dat";
        activity.spareText3 = item.title.toString();
        activity.restoreIndex = position;
        activity.lastLogKey = item.idText;
        activity.lastRecordKey = activity.spareText2;
        Intent intent = new Intent(activity, ResListActivity.class);
        intent.putExtra("URL", activity.forwardTarget);
        intent.putExtra("LogFullPathName", activity.spareText2);
        intent.putExtra("Title", activity.spareText3);
        activity.startActivity(intent);
    }
}
