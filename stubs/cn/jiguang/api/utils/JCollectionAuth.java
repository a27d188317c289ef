// Stand-in for JiGuang's JCore collection consent switch: the verification stand-in's init succeeds only once it is granted.
package cn.jiguang.api.utils;

import android.content.Context;

public final class JCollectionAuth {
    private static volatile boolean granted;

    private JCollectionAuth() {}

    public static void setAuth(Context context, boolean auth) {
        granted = auth;
    }

    public static boolean isAuth() {
        return granted;
    }
}
