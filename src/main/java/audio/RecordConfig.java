package audio;

import android.media.AudioDeviceInfo;

/**
 * How to record: into the file at path (null streams the audio instead), with the encoder named as
 * the channel names it (aacLc, aacEld, aacHe, amrNb, amrWb, opus, flac, pcm16bits, wav). The channel
 * count is kept to 1 or 2; AMR records mono at its only rate (8000 Hz narrow band, 16000 Hz wide band).
 */
public final class RecordConfig {
    public final String path;
    public final String encoder;
    public final int bitRate;
    public final int sampleRate;
    public final int numChannels;
    public final AudioDeviceInfo device;
    public final boolean autoGain;
    public final boolean echoCancel;
    public final boolean noiseSuppress;

    public RecordConfig(String path, String encoder, int bitRate, int sampleRate, int numChannels,
                        AudioDeviceInfo device, boolean autoGain, boolean echoCancel, boolean noiseSuppress) {
        final boolean amr = encoder.startsWith("amr");
        this.path = path;
        this.encoder = encoder;
        this.bitRate = bitRate;
        this.sampleRate = amr ? (encoder.equals("amrNb") ? 8000 : 16000) : sampleRate;
        this.numChannels = amr ? 1 : Math.max(1, Math.min(2, numChannels));
        this.device = device;
        this.autoGain = autoGain;
        this.echoCancel = echoCancel;
        this.noiseSuppress = noiseSuppress;
    }
}
