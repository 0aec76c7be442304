// Stand-in for the Picasso fork it.sephiroth.android.library.picasso.Picasso, which no registry
// serves: hands on to the served com.squareup.picasso.Picasso 2.5.2.
package it.sephiroth.android.library.picasso;

import android.content.Context;

public class Picasso {
    /** Where a loaded image came from. */
    public enum LoadedFrom {
        MEMORY, DISK, NETWORK
    }

    private final com.squareup.picasso.Picasso delegate;

    private Picasso(com.squareup.picasso.Picasso delegate) {
        this.delegate = delegate;
    }

    public static Picasso with(Context context) {
        return new Picasso(com.squareup.picasso.Picasso.with(context));
    }

    public RequestCreator load(String path) {
        return new RequestCreator(delegate.load(path));
    }
}
