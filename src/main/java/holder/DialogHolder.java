package holder;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ms.salt.en2ch2.imageviewer.ImageViewerActivity;

/**
 * The image viewer's Glide listener: once the picture, or the error image, is in place, the
 * viewer's spinner hides. Glide still sets the image itself.
 */
public final class DialogHolder implements RequestListener<Drawable> {
	public final Object value;

	public DialogHolder(Object value) {
		this.value = value;
	}

	@Override
	public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
			boolean isFirstResource) {
		((ImageViewerActivity) value).progressBar2.setVisibility(View.GONE);
		return false;
	}

	@Override
	public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
			DataSource dataSource, boolean isFirstResource) {
		((ImageViewerActivity) value).progressBar2.setVisibility(View.GONE);
		return false;
	}
}
