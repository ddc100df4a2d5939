/*
 * Holds one encoder's inputs and results on its own HandlerThread. The codec name, format, output
 * config and resource factory go in; the started codec, its resources or the failure come out.
 */
package audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.HandlerThread;

import resources.CodecResources;

/**
 * The thread on which an audio encoder runs. DispatchTask kind 4 sets it up: it creates the named
 * codec for the format and publishes it with its resources, or reports the error.
 */
public class AudioCodecRunner extends HandlerThread {
    /** Where the encoded audio goes. */
    public static final class Config {
        public final String output;

        public Config(String output) {
            this.output = output;
        }
    }

    public final String codecName;
    public final MediaFormat format;
    public final Config config;
    public final CodecResources.Factory resourceFactory;
    /**
     * Input bytes per microsecond of audio, filled in by kind 4. DispatchTaskTest expects 0.192
     * for 48 kHz stereo.
     */
    public float bytesPerMicrosecond;
    /**
     * Volatile so that a write made on one thread is seen by readers on another.
     */
    public volatile MediaCodec codec;
    public volatile CodecResources codecResources;
    public volatile Exception error;

    public AudioCodecRunner(String codecName, MediaFormat format, Config config, CodecResources.Factory resourceFactory) {
        super("AudioCodecRunner");
        this.codecName = codecName;
        this.format = format;
        this.config = config;
        this.resourceFactory = resourceFactory;
    }

    public void onError(Exception e) {
        error = e;
    }
}
