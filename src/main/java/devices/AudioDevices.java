package devices;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.ArrayList;

/** The audio devices a recording can be taken from. */
public final class AudioDevices {
    private AudioDevices() {}

    /**
     * Every input source except the ones that are not microphones: telephony (18), remote submix
     * (25) and echo reference (28).
     */
    public static ArrayList listInputDevices(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final ArrayList devices = new ArrayList();
        for (final AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
            final int type = device.getType();
            if (device.isSource() && type != 18 && type != 25 && type != 28) {
                devices.add(device);
            }
        }
        return devices;
    }
}
