package com.android.id.impl;

import android.content.Context;

/** The vendor id provider that OaidProvider kind 0 reads by reflection. */
public class IdProviderImpl {
    public String getOAID(Context context) {
        return "oaid-" + context.getPackageName();
    }
}
