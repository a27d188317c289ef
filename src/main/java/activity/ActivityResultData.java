package activity;

import android.content.Intent;

/**
 * The result of an activity started for a result: its result code and the Intent it returned.
 */
public final class ActivityResultData {
    public final int resultCode;
    public final Intent data;

    public ActivityResultData(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
