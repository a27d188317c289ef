package app.login;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * Tag 11: committed input content (its Uri, description and link Uri) on releases before API 25.
 * As the state of a sign-in request it is the lock of its result: listener hears the result once
 * and extra holds the request's timeout executor (or, for a config holder, the current config).
 */
public final class TaggedHolder {
    public final int tag;
    public final Uri contentUri;
    public final ClipDescription description;
    public final Uri linkUri;
    public Object listener;
    public Object extra;

    public TaggedHolder(Uri contentUri, ClipDescription description, Uri linkUri, int tag) {
        this.tag = tag;
        this.contentUri = contentUri;
        this.description = description;
        this.linkUri = linkUri;
    }
}
