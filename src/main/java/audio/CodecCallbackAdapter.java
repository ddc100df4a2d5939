/*
 * Asynchronous MediaCodec callback for an AudioCodecRunner. Input and format-change events are
 * ignored, and every output buffer is released without rendering as soon as it arrives, so the
 * codec gets each one back. Codec errors end up in the runner's error field.
 */
package audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

/** The codec's callback: encoded output is handed back to the codec, errors to the runner. */
public final class CodecCallbackAdapter extends MediaCodec.Callback {
    public final AudioCodecRunner runner;

    public CodecCallbackAdapter(AudioCodecRunner runner) {
        this.runner = runner;
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        codec.releaseOutputBuffer(index, false);
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        runner.onError(e);
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
    }
}
