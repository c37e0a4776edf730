/*
 * Shows one image for a URL, either loading it at once through Glide or, when images are not
 * expanded, showing a fixed drawable and waiting for a tap. setUrl first cancels any Glide request
 * left on this reused view, then resets loaded and url, and attaches a fresh ImageClickListener:
 * mode 0 after a Glide load, mode 1 otherwise.
 */
package ms.salt.en2ch2.reslist;

import android.content.Context;
import android.widget.ImageView;

import app.reslist.ImageClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class GlideImageView extends ImageView
{
    public final Context context;

    public String url;

    public boolean loaded;

    public GlideImageView(Context context)
    {
        super(context);
        this.context = context;
    }

    public void setUrl (String s, int screenWidth, boolean isExpandImages)
    {
        // Only a view that has held a URL before is cleared; a newly created view skips it.
        if (url != null) Glide.with(context.getApplicationContext()).clear(this);
        // Reset before the new URL is stored so that a listener never sees the new URL still
        // marked loaded from the old one.
        loaded = false;
        url = s;

        if (isExpandImages)
        {
            try
            {
                Context context = this.context;
                Glide.with(context.getApplicationContext()).load(s)
                        .priority(Priority.HIGH)
                        .placeholder(context.getDrawable(2131165299))
                        .error(context.getDrawable(2131165311))
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(this);
            }
            catch (IllegalArgumentException e) { }
            // Set even when Glide threw IllegalArgumentException, since that exception is
            // swallowed above.
            loaded = true;
            setOnClickListener(null);
            setOnClickListener(new ImageClickListener(this, 0));
            return;
        }

        // No Glide request is made on this path, so the fixed resource stays until a click.
        setImageResource(2131165346);
        setOnClickListener(null);
        setOnClickListener(new ImageClickListener(this, 1));
    }
}
