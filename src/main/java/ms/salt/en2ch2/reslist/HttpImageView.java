/*
 * ImageView that shows a download icon until it is tapped or startDownload() is called, then
 * fetches the image at mstrURI through an ImageDownloaderThread. The result callback posts to the
 * view's message queue, where the bitmap or an error icon is shown. Success sets mbDownloaded, so
 * later taps do nothing. abort() passes through to the current downloader.
 */
package ms.salt.en2ch2.reslist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import ms.salt.en2ch2.AbsHttpAccessorThread;
import ms.salt.en2ch2.ProxySetting;

public class HttpImageView extends ImageView
{
	ProxySetting		mproxySetting;
	String				mstrURI;
	Context				mContext;
	/**
	 * Set only after a bitmap is displayed, so after a failure a further tap starts a new
	 * download.
	 */
	boolean				mbDownloaded;
	int					mnWidth;
	int					mnHeight;
	
	ImageDownloaderThread 		mImageDownloaderThread;
	
	
	
	public HttpImageView(Context context, String strURI, ProxySetting proxySetting, int nWidth, int nHeight)
	{
		super(context);
		
		mContext = context;
		mstrURI = strURI;
		mproxySetting = proxySetting;
		mnWidth = nWidth;
		mnHeight = nHeight;
		mbDownloaded = false;
		
		setImageResource(android.R.drawable.stat_sys_download);
		
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				startDownload();
			}	
		});
	}
	
	
	
	public
	void startDownload()
	{
		if (mbDownloaded == false)
		{
			// Each call creates a new downloader and replaces the field, which is the one abort()
			// will reach.
			mImageDownloaderThread = new ImageDownloaderThread(mstrURI, mproxySetting, mnWidth, mnHeight, 1);
			
			mImageDownloaderThread.setOnProgressListener(new AbsHttpAccessorThread.OnProgressListener() {
				@Override
				public void onUpdateProgress(int nProgress)
				{
					
				}


				@Override
				public void onFinish(int nResult)
				{
					// The UI changes are posted so that they run on the view's thread whatever
					// thread onFinish comes from.
					if (nResult >= 0)
					{
						post(new Runnable() {
							@Override
							public void run()
							{
								
								// A non-negative result with no bitmap shows stat_notify_error; a
								// negative result shows ic_delete instead.
								if (mImageDownloaderThread.mBitmap != null)
								{
									setImageBitmap(mImageDownloaderThread.mBitmap);
									invalidate();
									mbDownloaded = true;
								}
								else 
								{
									setImageResource(android.R.drawable.stat_notify_error);
									invalidate();
								}
							}
						});
					}
					else
					{
						post(new Runnable() {
							@Override
							public void run()
							{
								setImageResource(android.R.drawable.ic_delete);
								invalidate();
							}
						});
					}
				}
				
			});
			
			// The sync icon is set on the view's thread before the downloader is started, so it
			// appears ahead of any result.
			post(new Runnable() {
				@Override
				public void run()
				{
					setImageResource(android.R.drawable.ic_popup_sync);
					invalidate();
					
					mImageDownloaderThread.start(2);
				}
			});
		}
	}
	
	
	
	public
	void abort()
	{
		// Does nothing if no download has been started yet.
		if (mImageDownloaderThread != null)
		{
			mImageDownloaderThread.abort();
		}
	}
	
	
	
	public 
	String getURI()
	{
		return mstrURI;
	}
	 
	
}
