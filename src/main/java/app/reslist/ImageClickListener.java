/*
 * Handles taps on a GlideImageView. Action 0 always opens ImageViewerActivity with the image URL
 * in the "URL" extra. Any other action loads the image with Glide on the first tap and opens the
 * viewer on later taps, switched by the view's loaded flag.
 */
package app.reslist;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ms.salt.en2ch2.imageviewer.ImageViewerActivity;
import ms.salt.en2ch2.reslist.GlideImageView;

/** 画像用のクリックリスナ. */
public final class ImageClickListener implements View.OnClickListener {
	/** 動作 (0:画像ビューア表示、その他:読み込み)。 */
	public final int action;

	/** GlideImageViewのインスタンス。 */
	public final GlideImageView imageView;

	/**
	 * コンストラクタ。
	 *
	 * @param view GlideImageViewのインスタンス。
	 * @param actionId 動作 (0:画像ビューア表示、その他:読み込み)。
	 */
    public ImageClickListener(final GlideImageView view, final int actionId) {
    	super();
    	action = actionId;
    	imageView = view;
    }

    /** {@inheritDoc} */
	@Override
	public void onClick(final View v) {
		final GlideImageView instance = imageView;
		switch (action) {
		case 0: {
			// 画像URLをIntentに渡して画像ビューアのActivityを呼び出す
			final String url = instance.url;
			final Context context = instance.context;
			final Intent intent = new Intent(context, ImageViewerActivity.class);
			intent.putExtra("URL", url);
			context.startActivity(intent);
			break;
		}
		default:
			// 読み込み
			final Context context= instance.context;
			if (!instance.loaded) {
				// 読み込み済みでなければ読み込む
				try {
					// Glide gets the application context, so the request is bound to the
					// application lifecycle rather than the activity's. The two drawable ids are
					// used as the placeholder and the error image.
					Glide.with(context.getApplicationContext()).load(instance.url)
							.priority(Priority.HIGH)
							.placeholder(context.getDrawable(2131165299))
							.error(context.getDrawable(2131165311))
							.centerCrop()
							.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
							.into(instance);
				} catch (final IllegalArgumentException e) {
					// 無視する
				}
				// loaded is set even after an IllegalArgumentException, so the next tap opens the
				// viewer instead of retrying the load.
				instance.loaded = true;
			} else {
				// 読み込み済みなら画像URLをIntentに渡して画像ビューアのActivityを呼び出す
				final String url = instance.url;
				final Intent intent = new Intent(context, ImageViewerActivity.class);
				intent.putExtra("URL", url);
				context.startActivity(intent);
			}
			break;
		}
	}
}
