// Stand-in for Play Billing's internal x0 resource helper: loads a colour state list.
package com.google.android.gms.internal.play_billing;

import android.content.Context;
import android.content.res.ColorStateList;

public final class x0_2 {
    private x0_2() {}

    /** The colour state list resource id, resolved against context's theme; throws Resources.NotFoundException for an unknown id. */
    public static ColorStateList y(Context context, int colorResId) {
        return context.getColorStateList(colorResId);
    }
}
