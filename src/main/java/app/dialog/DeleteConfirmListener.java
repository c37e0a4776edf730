package app.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.preference.Preference;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import app.boardlist.ImportTask2;
import app.boardlist.ScanProgressDialog;
import app.boardlist.XmlImportDialog;
import app.reslist.ItemLongClickHandler;
import app.threadlist.ThreadListAdapter;

import ms.salt.en2ch2.boardlist.ExportShortcutsPreference;
import ms.salt.en2ch2.reslist.ResListActivity;
import ms.salt.en2ch2.threadlist.ThreadListActivity;

/**
 * The OK button of a confirm dialog; mode picks the action and the types of target and value.
 * 1: export the shortcuts to the file value (target ExportShortcutsPreference). 2: import every
 * *.dat file under the directory value. 3: import the shortcuts from the file value (target the
 * import Preference). 4: delete the NG word or ID value (target ItemLongClickHandler). 5: take
 * the highlight words from the EditText value (target ThreadListActivity).
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final Object value;
    public final int mode;

    public DeleteConfirmListener(Object target, Object value, int mode) {
        this.target = target;
        this.value = value;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 1:
                ExportShortcutsPreference.runExport((ExportShortcutsPreference) target, (String) value);
                return;
            case 2: {
                Context context = ((Preference) target).getContext();
                ScanProgressDialog scan = new ScanProgressDialog(context);
                scan.context = context;
                scan.handler = new Handler();
                scan.rootPath = (String) value;
                scan.rootOffset = scan.rootPath.length();
                scan.task = new ImportTask2(scan, 0);
                scan.setMessage("Importing *.dat files...");
                scan.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                scan.show();
                scan.task.start();
                return;
            }
            case 3: {
                Context context = ((Preference) target).getContext();
                XmlImportDialog xml = new XmlImportDialog(context);
                xml.context = context;
                xml.handler = new Handler();
                xml.filePath = (String) value;
                xml.task = new ImportTask2(xml, 1);
                xml.setMessage("Importing shortcuts...");
                xml.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                xml.show();
                xml.task.start();
                return;
            }
            case 4: {
                ItemLongClickHandler handler = (ItemLongClickHandler) target;
                ArrayAdapter list = handler.activity.editingNgWords ? ResListActivity.ngWordsAdapter : ResListActivity.ngIdsAdapter;
                list.remove(value);
                return;
            }
            default: {
                ThreadListActivity activity = (ThreadListActivity) target;
                activity.highlightWords = ((EditText) value).getText().toString();
                // The same split as the adapter's constructor; the reload parses the titles again.
                ThreadListAdapter adapter = activity.adapter;
                adapter.filterText = activity.highlightWords.toLowerCase();
                adapter.filterTerms = adapter.filterText.split("\\s*,\\s*");
                activity.loadThreadList();
                return;
            }
        }
    }
}
