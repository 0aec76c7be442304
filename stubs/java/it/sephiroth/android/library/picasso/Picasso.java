// Stand-in for the Picasso fork it.sephiroth.android.library.picasso.Picasso, which no registry
// serves: hands on to the served com.squareup.picasso.Picasso 2.5.2.
package it.sephiroth.android.library.picasso;

import android.content.Context;

public class Picasso {
    /** Where a loaded image came from. */
    public enum LoadedFrom {
        MEMORY, DISK, NETWORK
    }

    private static Picasso current;
    private final Context app;
    private final com.squareup.picasso.Picasso delegate;

    private Picasso(Context app) {
        this.app = app;
        this.delegate = new com.squareup.picasso.Picasso.Builder(app).build();
    }

    /** One instance per application (under Robolectric each test has its own application and loopers). */
    public static synchronized Picasso with(Context context) {
        Context app = context.getApplicationContext();
        if (current == null || current.app != app)
            current = new Picasso(app);
        return current;
    }

    public RequestCreator load(String path) {
        return new RequestCreator(delegate.load(path));
    }
}
