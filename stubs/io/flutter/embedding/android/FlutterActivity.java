// Stand-in for the Flutter engine's host activity. It makes the engine's messenger when
// created, hands it to configureChannels, and forwards permission results to the listeners that plugins add.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import channel.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;

public class FlutterActivity extends Activity {
    /** A plugin's listener for permission results; true when it handled the request code. */
    public interface PermissionResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    private final List<PermissionResultListener> permissionListeners = new ArrayList<>();
    private BinaryMessenger messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new BinaryMessenger();
        configureChannels(messenger);
    }

    /** Registers the app's channels on the engine's messenger. */
    protected void configureChannels(BinaryMessenger messenger) {}

    public BinaryMessenger getMessenger() {
        return messenger;
    }

    public void addPermissionListener(PermissionResultListener listener) {
        permissionListeners.add(listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (PermissionResultListener listener : new ArrayList<>(permissionListeners)) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
