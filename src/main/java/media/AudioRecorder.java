package media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import app.login.TaggedDelegate;

import audio.AmplitudeSource;
import audio.RecordConfig;
import stream.StreamHandler;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * The encoder of one recording: takes 16-bit PCM and writes it to config.path in the encoder's format,
 * or, with no path, sends each encoded piece as a byte[] event on chunks. pcm16bits is the PCM as it
 * is, wav the PCM behind a WAV header; the others go through the device's MediaCodec encoder into an
 * MPEG-4 (AAC), 3GPP (AMR) or Ogg (Opus) file, or a FLAC stream. A format with no encoder on the device
 * fails in the constructor. pause and resume stop and restart the microphone; stop ends the recording
 * (the recording thread sees stopped, then calls finish and release).
 */
public final class AudioRecorder {
    private final RecordConfig config;
    private final AmplitudeSource source;
    private final StreamHandler chunks;
    public volatile boolean stopped;
    private MediaCodec codec;
    private MuxerSink muxer;
    private int track = -1;
    private RandomAccessFile file;
    /** PCM bytes taken so far; they time the encoded audio. */
    private long pcmBytes;

    public AudioRecorder(RecordConfig config, AmplitudeSource source, StreamHandler chunks) throws IOException {
        this.config = config;
        this.source = source;
        this.chunks = chunks;
        String mime = null;
        int container = -1;
        int aacProfile = 0;
        switch (config.encoder) {
            case "aacLc":
                aacProfile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
                break;
            case "aacEld":
                aacProfile = MediaCodecInfo.CodecProfileLevel.AACObjectELD;
                break;
            case "aacHe":
                aacProfile = MediaCodecInfo.CodecProfileLevel.AACObjectHE;
                break;
            case "amrNb":
                mime = MediaFormat.MIMETYPE_AUDIO_AMR_NB;
                container = MediaMuxer.OutputFormat.MUXER_OUTPUT_3GPP;
                break;
            case "amrWb":
                mime = MediaFormat.MIMETYPE_AUDIO_AMR_WB;
                container = MediaMuxer.OutputFormat.MUXER_OUTPUT_3GPP;
                break;
            case "opus":
                mime = MediaFormat.MIMETYPE_AUDIO_OPUS;
                container = MediaMuxer.OutputFormat.MUXER_OUTPUT_OGG;
                break;
            case "flac":
                mime = MediaFormat.MIMETYPE_AUDIO_FLAC;
                break;
            case "pcm16bits":
            case "wav":
                break;
            default:
                throw new IOException("Unknown format: " + config.encoder);
        }
        if (aacProfile != 0) {
            mime = MediaFormat.MIMETYPE_AUDIO_AAC;
            container = MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4;
        }
        try {
            if (mime != null) {
                final MediaFormat format = MediaFormat.createAudioFormat(mime, config.sampleRate, config.numChannels);
                format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate);
                if (aacProfile != 0) {
                    format.setInteger(MediaFormat.KEY_AAC_PROFILE, aacProfile);
                }
                final String name = new MediaCodecList(MediaCodecList.REGULAR_CODECS).findEncoderForFormat(format);
                if (name == null) {
                    throw new IOException("No encoder for " + config.encoder + " on this device");
                }
                codec = MediaCodec.createByCodecName(name);
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                if (config.path != null && container >= 0) {
                    muxer = new TaggedDelegate(config.path, container);
                }
                codec.start();
            }
            if (config.path != null && muxer == null) {
                file = new RandomAccessFile(config.path, "rw");
                file.setLength(0);
                if (config.encoder.equals("wav")) {
                    file.write(wavHeader());
                }
            }
        } catch (IOException | RuntimeException e) {
            release();
            throw e;
        }
    }

    public void pause() {
        source.audioRecord.stop();
    }

    public void resume() {
        source.audioRecord.startRecording();
    }

    public void stop() {
        stopped = true;
    }

    /** Encodes and writes (or sends) the first length bytes of pcm. */
    public void write(byte[] pcm, int length) throws IOException {
        if (codec == null) {
            output(pcm, length);
            pcmBytes += length;
            return;
        }
        for (int offset = 0; offset < length; ) {
            offset += queue(pcm, offset, length - offset, false);
            drain(false);
        }
    }

    /** Ends the stream: drains the encoder and closes the container, or writes the WAV sizes. */
    public void finish() throws IOException {
        if (codec != null) {
            // A busy encoder frees input buffers as its output is taken; a second at most.
            for (int i = 0; i < 100 && queue(null, 0, 0, true) == 0; i++) {
                drain(false);
            }
            drain(true);
            if (muxer != null) {
                muxer.stop();
            }
        } else if (file != null && config.encoder.equals("wav")) {
            file.seek(0);
            file.write(wavHeader());
        }
    }

    public void release() {
        if (codec != null) {
            codec.release();
        }
        if (muxer != null) {
            muxer.release();
        }
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands up to length bytes to a free encoder input buffer (end marks the end of the stream) and
     * returns the bytes taken; with end, 1 once the mark is queued. 0 when no buffer is free yet.
     */
    private int queue(byte[] pcm, int offset, int length, boolean end) {
        final int index = codec.dequeueInputBuffer(10_000);
        if (index < 0) {
            return 0;
        }
        final ByteBuffer input = codec.getInputBuffer(index);
        input.clear();
        final int size = Math.min(input.remaining(), length);
        input.put(pcm == null ? new byte[0] : pcm, offset, size);
        final long timeUs = pcmBytes * 1_000_000L / (2L * config.numChannels * config.sampleRate);
        codec.queueInputBuffer(index, 0, size, timeUs, end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        pcmBytes += size;
        return end ? 1 : size;
    }

    /** Writes what the encoder has ready; untilEnd waits (up to a second of silence) for the end of the stream. */
    private void drain(boolean untilEnd) throws IOException {
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int waits = 0; ; ) {
            final int index = codec.dequeueOutputBuffer(info, untilEnd ? 10_000 : 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && muxer != null) {
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                final ByteBuffer data = codec.getOutputBuffer(index);
                // A muxer takes the codec config from the output format; a FLAC stream or the
                // stream events keep it (FLAC's is the stream header).
                final boolean codecConfig = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (info.size > 0 && !(codecConfig && muxer != null)) {
                    if (muxer != null) {
                        muxer.writeSampleData(track, data, info);
                    } else {
                        final byte[] bytes = new byte[info.size];
                        data.position(info.offset);
                        data.get(bytes);
                        output(bytes, bytes.length);
                    }
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (!untilEnd || ++waits > 100) {
                return;
            }
        }
    }

    private void output(byte[] bytes, int length) throws IOException {
        if (file != null) {
            file.write(bytes, 0, length);
        } else if (config.path == null) {
            chunks.send(Arrays.copyOf(bytes, length));
        }
    }

    /** The 44-byte header of a 16-bit PCM WAV file holding the PCM written so far. */
    private byte[] wavHeader() {
        final int blockAlign = 2 * config.numChannels;
        final int dataSize = (int) pcmBytes;
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) config.numChannels)
                .putInt(config.sampleRate).putInt(config.sampleRate * blockAlign)
                .putShort((short) blockAlign).putShort((short) 16)
                .put("data".getBytes()).putInt(dataSize)
                .array();
    }
}
