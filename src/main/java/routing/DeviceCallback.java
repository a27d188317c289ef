/*
 * Passes every device addition and removal to the monitor's updateBluetooth, which lists the input
 * devices again and starts or stops the Bluetooth SCO link to match.
 */
package routing;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

/** Tells the monitor when audio devices come and go. */
public final class DeviceCallback extends AudioDeviceCallback {
    public final AudioDeviceMonitor monitor;

    public DeviceCallback(AudioDeviceMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        // The device array goes unused because the monitor checks the full current input list.
        monitor.updateBluetooth();
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        monitor.updateBluetooth();
    }
}
