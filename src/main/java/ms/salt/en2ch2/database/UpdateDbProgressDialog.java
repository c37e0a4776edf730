/*
 * Shows a horizontal progress dialog whose Cancel button sets a volatile abort flag and dismisses
 * it. startThread starts a background thread that sets the maximum to 123 and steps progress
 * through 0–122, stopping early once the flag is set; the volatile field makes the button's write
 * visible to that thread.
 */
package ms.salt.en2ch2.database;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class UpdateDbProgressDialog extends ProgressDialog
{
	private Context mContext;
    private volatile boolean mbAbort;
    
	public UpdateDbProgressDialog(Context context)
	{
		super(context);
		
		mContext = context;
		
		setMessage("データベース更新中");
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		
		setButton(BUTTON_NEGATIVE, "Cancel", new OnClickListener()
		{
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	mbAbort = true;
	        	dismiss();
	        }
	    });
	}
	
	public void startThread()
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				setMax(123);
				for (int i = 0; i < 123; ++i)
				{
					setProgress(i);
					if (mbAbort) break;
				}
			}
		});
		thread.start();
	}
}
