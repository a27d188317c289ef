package audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads 16-bit PCM from the microphone with Android's AudioRecord, as the config asks (rate, channels,
 * preferred device, gain/echo/noise effects), and keeps the amplitude of the last read in dBFS.
 */
public final class AmplitudeSource {
    public final AudioRecord audioRecord;
    /** Bytes a read asks for. */
    public final int bufferSize;
    /** Loudest sample of the last read in dBFS: 0 is full scale, -160 is silence. */
    public volatile double amplitude = -160.0;
    private final List<AudioEffect> effects = new ArrayList<>();

    public AmplitudeSource(RecordConfig config) throws IOException {
        final int channels = config.numChannels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        final int minSize = AudioRecord.getMinBufferSize(config.sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT);
        if (minSize <= 0) {
            throw new IOException("Unsupported audio format: " + config.sampleRate + " Hz, " + config.numChannels + " channels");
        }
        bufferSize = minSize;
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, config.sampleRate, channels,
                AudioFormat.ENCODING_PCM_16BIT, minSize * 2);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new IOException("Unable to open the microphone");
        }
        if (config.device != null) {
            audioRecord.setPreferredDevice(config.device);
        }
        final int session = audioRecord.getAudioSessionId();
        if (config.autoGain && AutomaticGainControl.isAvailable()) {
            enable(AutomaticGainControl.create(session));
        }
        if (config.echoCancel && AcousticEchoCanceler.isAvailable()) {
            enable(AcousticEchoCanceler.create(session));
        }
        if (config.noiseSuppress && NoiseSuppressor.isAvailable()) {
            enable(NoiseSuppressor.create(session));
        }
    }

    private void enable(AudioEffect effect) {
        if (effect != null) {
            effect.setEnabled(true);
            effects.add(effect);
        }
    }

    /**
     * Fills buffer with what the microphone has taken and returns the byte count. An error is an
     * IOException only while the AudioRecord is recording (a paused one is stopped and may refuse).
     */
    public int read(byte[] buffer) throws IOException {
        final int length = audioRecord.read(buffer, 0, buffer.length);
        if (length < 0 && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            throw new IOException("Reading audio failed: " + length);
        }
        int max = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            max = Math.max(max, Math.abs((short) (buffer[i] & 0xFF | buffer[i + 1] << 8)));
        }
        if (length > 0) {
            amplitude = max == 0 ? -160.0 : 20 * Math.log10(Math.min(max, Short.MAX_VALUE) / (double) Short.MAX_VALUE);
        }
        return length;
    }

    public void release() {
        for (final AudioEffect effect : effects) {
            effect.release();
        }
        audioRecord.release();
    }
}
