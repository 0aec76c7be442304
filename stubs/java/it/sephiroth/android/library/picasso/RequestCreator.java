// Stand-in for the Picasso fork's it.sephiroth.android.library.picasso.RequestCreator: hands on to
// com.squareup.picasso.RequestCreator 2.5.2.
package it.sephiroth.android.library.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

public class RequestCreator {
    // Picasso holds targets weakly; these are held until their load ends, keyed by the caller's target.
    private static final Map<Target, TargetAdapter> PENDING = new HashMap<>();
    private final com.squareup.picasso.RequestCreator delegate;

    RequestCreator(com.squareup.picasso.RequestCreator delegate) {
        this.delegate = delegate;
    }

    /**
     * Only these two into forms exist here; the library's into with a callback, and its options
     * such as resize and placeholder, are absent.
     */
    public void into(ImageView target) {
        delegate.into(target);
    }

    public void into(Target target) {
        TargetAdapter adapter = PENDING.get(target);
        if (adapter == null) {
            adapter = new TargetAdapter(target);
            PENDING.put(target, adapter);
        }
        delegate.into(adapter);
    }

    private static class TargetAdapter implements com.squareup.picasso.Target {
        final Target target;

        TargetAdapter(Target target) {
            this.target = target;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
            PENDING.remove(target);
            target.onBitmapLoaded(bitmap, Picasso.LoadedFrom.valueOf(from.name()));
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            PENDING.remove(target);
            target.onBitmapFailed(errorDrawable);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            target.onPrepareLoad(placeHolderDrawable);
        }
    }
}
