/*
 * Runs one of fourteen small jobs, picked by kind 0 to 13, against a target object whose type
 * depends on that kind. Several jobs deliver or relay work: a player message goes to its handler,
 * a serial queue runs one task and reschedules itself, and a method-channel reply is built from an
 * auth response. Others update shared counters or flags held by the target, or start an audio
 * encoder. Each job reads or writes the target's own fields, so callers must pair each kind with
 * the matching target type.
 */
package app.dispatch;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import android.media.MediaCodec;
import android.media.MediaFormat;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.media3.common.util.Log;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayerImplInternal;
import androidx.media3.exoplayer.PlayerMessage;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

import app.ime.WeComSupport;

import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.j_2;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/** Runnable that performs one of several small tasks, chosen by {@code kind}, on {@code target}. */
public final class DispatchTask implements Runnable {
    /**
     * Picks the branch in run; a value outside 0 to 13 matches no case, so run does nothing.
     */
    public final int kind;
    /**
     * Cast inside run to the type the kind expects; a mismatched object throws ClassCastException
     * when run is called.
     */
    public final Object target;
    /**
     * The player argument is not stored; this constructor only fixes kind 1 for the given message.
     */
    public DispatchTask(ExoPlayerImplInternal player, PlayerMessage message) { kind = 1; target = message; }
public DispatchTask(int kind, Object target) { this.kind = kind; this.target = target; }
    @Override public void run() {
        switch (kind) {
            case 0: ((launch.Launchable) target).launch(); return;
            case 1: {
                PlayerMessage message = (PlayerMessage) target;
                try {
                    // Empty block: only takes and releases the message's lock before delivery.
                    synchronized (message) {
                    }
                    try {
                        // Any exception from the handler still reaches the finally block below
                        // before propagating.
                        message.getTarget().handleMessage(message.getType(), message.getPayload());
                    } finally {
                        // Marks the message processed whether delivery succeeded or threw.
                        message.markAsProcessed(true);
                    }
                } catch (ExoPlaybackException e) {
                    Log.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    // Wrapped as unchecked because Runnable.run cannot declare
                    // ExoPlaybackException.
                    throw new RuntimeException(e);
                }
                return;
            }
            case 2: {
                DefaultAnalyticsCollector collector = (DefaultAnalyticsCollector) target;
                // The event is sent while listeners are still registered; releasing them first
                // would leave nobody to receive it.
                collector.sendEvent(collector.generateCurrentPlayerMediaPeriodEventTime(), 1028, new U.c_2(27));
                collector.listeners.release();
                return;
            }
            case 3: {
                V.M_2 mc = (V.M_2) target;
                // Once the counter reaches the threshold, the flag is set on the nested object and
                // the counter restarts from zero.
                if (mc.k0 >= 300000) {
                    ((V.P_2) mc.s.l).Z0 = true;
                    mc.k0 = 0;
                }
                return;
            }
            case 4: {
                audio.AudioCodecRunner ac = (audio.AudioCodecRunner) target;
                MediaFormat mediaFormat = ac.format;
                float bitDepth = 16;
                int sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                // Bit depth is fixed at 16, so each sample takes 2 bytes; for 44100 Hz stereo this
                // gives 2 * 44100 * 2 * 0.000001 = 0.1764 bytes per microsecond.
                ac.bytesPerMicrosecond = (bitDepth / 8.0f) * sampleRate * mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) * 0.000001f;
                MediaCodec codec = null;
                try {
                    codec = MediaCodec.createByCodecName(ac.codecName);
                    // Codec callbacks are posted to the runner's looper thread through this
                    // handler.
                    codec.setCallback(new audio.CodecCallbackAdapter(ac), new android.os.Handler(ac.getLooper()));
                    // Configured as an encoder, with no surface and no crypto.
                    codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    codec.start();
                    resources.CodecResources codecResources = ac.resourceFactory.create(ac.config.output);
                    // The codec and its resources are stored only after start and resource
                    // creation both succeed, so a failure leaves these fields untouched.
                    ac.codec = codec;
                    ac.codecResources = codecResources;
                    return;
                } catch (Exception e) {
                    // The codec is still null when createByCodecName itself threw, so there is
                    // nothing to release.
                    if (codec != null) {
                        codec.release();
                    }
                    ac.onError(e);
                    return;
                }
            }
            case 5: { ((flush.Flushable) target).flush(); return; }
            case 6: {
                ProcessLifecycleOwner owner = (ProcessLifecycleOwner) target;
                LifecycleRegistry registry = owner.registry;
                // Pause is sent only when no resumes are outstanding; pauseSent records it for the
                // stop check below.
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                // ON_STOP follows ON_PAUSE in the same run and needs pauseSent to be set, either now
                // or by an earlier run.
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    owner.stopSent = true;
                }
                return;
            }
            case 7: {
                final latch.CountDownLatchHolder cdl = (latch.CountDownLatchHolder) target;
                synchronized (cdl.lock) {
                    // Once done is set, further calls change nothing.
                    if (!cdl.done) {
                        cdl.remaining--;
                            if (cdl.remaining <= 0) {
                                // Example: remaining 1 drops to 0 and completes; if remaining is
                                // already 0 before the call, it drops to -1 and a failure is
                                // recorded instead of completing.
                                if (cdl.remaining < 0) {
                                    synchronized (cdl.lock) {
                                        cdl.failure = new IllegalStateException();
                                    }
                                } else {
                                    cdl.complete();
                                }
                            }
                    }
                }
                return;
            }
            case 8: {
                view.ViewController viewController = ((view.ViewHolderHost) target).controller;
                if (viewController.shouldRefresh()) {
                    viewController.refresh();
                }
                return;
            }
            case 9: { ((j_2) target).g(false); return; }
            case 10: {
                executor.SerialExecutorQueue seq = (executor.SerialExecutorQueue) target;
                Executor delegatedExecutor = seq.executor;
                ConcurrentLinkedQueue<Runnable> tasks = seq.queue;
                AtomicBoolean running = seq.running;
                // Only the caller that flips running from false to true runs a task; a concurrent
                // call returns at once.
                if (running.compareAndSet(false, true)) {
                    try {
                        // At most one queued task runs per invocation.
                        Runnable next = tasks.poll();
                        if (next != null) {
                            next.run();
                        }
                    } finally {
                        // The flag is cleared before checking the queue, so a task added while
                        // this one ran still triggers another pass.
                        running.set(false);
                        if (!tasks.isEmpty()) {
                            // Rescheduling through the delegated executor runs the next task as a
                            // new submission rather than looping on this thread.
                            delegatedExecutor.execute(new DispatchTask(10, seq));
                        }
                    }
                }
                return;
            }
            case 11: {
                refcount.ReferenceCounter referenceCounter = (refcount.ReferenceCounter) target;
                // The decremented count is stored before the checks, so a negative value stays in
                // the field and appears in the exception message.
                int count = referenceCounter.count - 1;
                referenceCounter.count = count;
                if (count <= 0) {
                    if (count < 0) {
                        throw new IllegalStateException(String.valueOf(referenceCounter.count));
                    }
                    // Reached when the count becomes exactly zero; example: count 1 becomes 0 and
                    // the listener is told once.
                    referenceCounter.listener.onReleased();
                }
                return;
            }
            case 12: { ((font.FontLoaderHost) target).engine.jni.prefetchDefaultFontManager(); return; }
            case 13: {
                BaseMessage baseMessage = (BaseMessage) target;
                // The pending result is taken and cleared together, so one response answers it at
                // most once; with no pending result the message is dropped.
                MethodChannel.Result pendingResult = WeComSupport.pendingResult;
                WeComSupport.pendingResult = null;
                if (pendingResult != null) {
                    String code = "";
                    WWAuthMessage.Resp resp = null;
                    // Any message that is not an auth response is reported as failed.
                    if (baseMessage instanceof WWAuthMessage.Resp) {
                        resp = (WWAuthMessage.Resp) baseMessage;
                    }
                    if (resp == null) {
                        pendingResult.success(MapsKt.mapOf(new Pair<>("error", "failed")));
                    } else {
                        // Error code 0 means success, 1 means the user cancelled, and any other
                        // code is reported as failed.
                        switch (resp.errCode) {
                            case 0: {
                                String respCode = resp.code;
                                if (respCode != null) {
                                    code = respCode;
                                }
                                // A null or empty code is treated as failure even when the error
                                // code was 0.
                                if (code.length() == 0) {
                                    pendingResult.success(MapsKt.mapOf(new Pair<>("error", "failed")));
                                } else {
                                    String state = resp.state;
                                    if (state == null) {
                                        state = "";
                                    }
                                    // A null state is sent as an empty string, so the reply map
                                    // always holds both keys.
                                    pendingResult.success(MapsKt.mapOf(new Pair<>("code", code), new Pair<>("state", state)));
                                }
                                break;
                            }
                            case 1: {
                                pendingResult.success(MapsKt.mapOf(new Pair<>("error", "cancelled")));
                                break;
                            }
                            default: {
                                pendingResult.success(MapsKt.mapOf(new Pair<>("error", "failed")));
                                break;
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
