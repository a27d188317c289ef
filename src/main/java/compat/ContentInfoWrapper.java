package compat;

import content.ContentInfoSource;

/**
 * Content received by a view (clip, source, flags), read through its source.
 */
public final class ContentInfoWrapper {
    public final ContentInfoSource source;

    public ContentInfoWrapper(ContentInfoSource source) {
        this.source = source;
    }
}
