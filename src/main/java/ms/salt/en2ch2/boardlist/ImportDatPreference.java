/*
 * Preference that, when tapped, asks whether to import every *.dat file beneath the logs folder on
 * external storage. Confirming passes this preference, the folder path and code 2 to a
 * DeleteConfirmListener; Cancel goes to a DialogCloseListener.
 */
package ms.salt.en2ch2.boardlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.socdm.adgeneration.DialogCloseListener;

import app.dialog.DeleteConfirmListener;

public class ImportDatPreference extends Preference {

    /**
     * Unlike the two-argument constructor, this one sets no widget layout.
     */
    public ImportDatPreference(Context context) {
        super(context);
    }

    public ImportDatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(2131361841);
    }


    @Override
    public void onClick() {
        super.onClick();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        String logsLocation = settings.getString("/en2ch/logs", getContext().getString(2131558519));
        String last = logsLocation.substring(logsLocation.length() - 1, logsLocation.length());
        // The target is the folder itself, so only the trailing slash is forced and no file name
        // is joined on.
        if (!last.equals("/")) logsLocation += "/";
        String filename = Environment.getExternalStorageDirectory().getPath()
                + logsLocation;
        new AlertDialog.Builder(getContext())
                .setTitle("En2ch")
                .setMessage("Is it OK to import all *.dat files under "+filename+" directory?\n\n"
                        + filename
                        + " ディレクトリ以下の *.dat ファイルを取り込んでいいですか？")
                .setPositiveButton("Import", new DeleteConfirmListener(this, filename, 2)).setNegativeButton("Cancel", new DialogCloseListener(13)).show();
    }

}
