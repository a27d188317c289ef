package content;

import android.content.ClipData;
import android.view.ContentInfo;

/** A piece of content moved into a view (paste, drop, keyboard): its clip, flags and source. */
public interface ContentInfoSource {
    ClipData getClip();

    int getFlags();

    int getSource();

    ContentInfo unwrap();
}
