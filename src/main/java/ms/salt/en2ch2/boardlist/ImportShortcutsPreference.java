/*
 * Preference that asks before reading shortcuts.xml from the logs folder on external storage,
 * building the path the same way the export preference does. Confirming passes this preference,
 * the path and code 3 to a DeleteConfirmListener; Cancel is handled by a DialogCloseListener.
 */
package ms.salt.en2ch2.boardlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import androidx.fragment.app.k_2;

import com.socdm.adgeneration.DialogCloseListener;

import app.dialog.DeleteConfirmListener;

public class ImportShortcutsPreference extends Preference {

    public ImportShortcutsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(2131361841);
    }

    @Override
    public void onClick() {
        super.onClick();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        // When "/en2ch/logs" has never been set, the default comes from a string resource.
        String logsLocation = settings.getString("/en2ch/logs", getContext().getString(2131558519));
        String last = logsLocation.substring(logsLocation.length() - 1, logsLocation.length());
        // For example, "/en2ch/logs" becomes "/en2ch/logs/" before shortcuts.xml is joined to it.
        if (!last.equals("/")) logsLocation += "/";
        String filename = k_2.j(Environment.getExternalStorageDirectory().getPath()
                + logsLocation, "shortcuts.xml");
        new AlertDialog.Builder(getContext())
                .setTitle("En2ch")
                .setMessage("Is it OK to import shortcuts from "+filename+" ?\n\n"
                        + filename
                        + " を読み込みますか？")
                .setPositiveButton("Import", new DeleteConfirmListener(this, filename, 3)).setNegativeButton("Cancel", new DialogCloseListener(15)).show();
    }

}
