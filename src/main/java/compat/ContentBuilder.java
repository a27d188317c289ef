package compat;

import android.net.Uri;
import android.os.Bundle;

/**
 * Builds a ContentInfoWrapper: the link Uri, extras and flags are set before build.
 */
public interface ContentBuilder {
    void setLinkUri(Uri uri);

    void setExtras(Bundle extras);

    void setFlags(int flags);

    ContentInfoWrapper build();
}
