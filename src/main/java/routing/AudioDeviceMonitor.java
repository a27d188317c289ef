package routing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import devices.AudioDevices;

import java.util.HashSet;

/**
 * Routes recording through a Bluetooth headset's microphone while one is connected: the device
 * callback asks for the SCO link when a SCO input appears and ends it when none is left, and this
 * receiver turns SCO routing on and off as the link connects and drops. entries are the recorders
 * that need it; the first one registers the receiver and the callback, the last one unregisters them.
 */
public final class AudioDeviceMonitor extends BroadcastReceiver {
    public final Context context;
    public final AudioManager audioManager;
    public final IntentFilter filter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
    public final HashSet entries = new HashSet();
    public DeviceCallback deviceCallback;

    public AudioDeviceMonitor(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
        if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            audioManager.setBluetoothScoOn(true);
        } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
            audioManager.setBluetoothScoOn(false);
        }
    }

    /** Starts the SCO link when a Bluetooth SCO input is present, and stops it when none is. */
    public void updateBluetooth() {
        boolean sco = false;
        for (final Object device : AudioDevices.listInputDevices(context)) {
            sco |= ((AudioDeviceInfo) device).getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
        }
        if (sco && audioManager.isBluetoothScoAvailableOffCall() && !audioManager.isBluetoothScoOn()) {
            audioManager.startBluetoothSco();
        } else if (!sco && audioManager.isBluetoothScoOn()) {
            audioManager.stopBluetoothSco();
        }
    }
}
