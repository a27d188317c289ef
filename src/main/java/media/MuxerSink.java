package media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Writes encoded samples into a container: tracks are added before start, samples go in between
 * start and stop, and release frees the writer.
 */
public interface MuxerSink {
    int addTrack(MediaFormat format);

    void start();

    void writeSampleData(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info);

    void stop();

    void release();
}
