// Stand-in for AndroidX ProfileInstaller's receiver: this app ships no baseline profile, so every request is
// answered "baseline profile not found" (6) through its diagnostics callback.
package androidx.profileinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.login.WrapperHolder;

public class ProfileInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new WrapperHolder(this, 8).reportResult(6, null);
    }
}
