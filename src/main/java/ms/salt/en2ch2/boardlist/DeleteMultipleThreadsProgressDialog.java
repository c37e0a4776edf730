/*
 * Plain ProgressDialog subclass that only forwards its context to the platform constructor.
 */
package ms.salt.en2ch2.boardlist;

import android.app.ProgressDialog;
import android.content.Context;

public class DeleteMultipleThreadsProgressDialog extends ProgressDialog {
	public DeleteMultipleThreadsProgressDialog(Context context) {
		super(context);
	}
}
