/*
 * Checks each DispatchTask kind by handing it the kind of target its caller would, running it on
 * the test thread, and asserting on the target's fields or on seen. Robolectric provides the
 * Android classes, so kind 4 can build a real MediaFormat and start a HandlerThread on the JVM.
 * The last test drives sessionSuspendAction from Java, with an owner that records the action's
 * kind before running it.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayerImplInternal;
import androidx.media3.exoplayer.PlayerMessage;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

import app.session.SessionSuspendActionKt;
import audio.AudioCodecRunner;
import executor.SerialExecutorQueue;
import font.FontLoaderHost;
import io.flutter.embedding.engine.FlutterEngine;
import latch.CountDownLatchHolder;
import refcount.ReferenceCounter;
import resources.CodecResources;
import view.ViewController;
import view.ViewHolderHost;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DispatchTask kinds 0 to 12, each with the target that its caller hands in, and sessionSuspendAction. */
@RunWith(RobolectricTestRunner.class)
public class DispatchTaskTest {
    /**
     * Holds effects in the order they happen; JUnit makes a new instance for each test, so every
     * test starts with it empty.
     */
    private final List<Object> seen = new ArrayList<>();

    /**
     * run is called directly, so every effect has already happened when this returns.
     */
    private static void run(int kind, Object target) {
        new DispatchTask(kind, target).run();
    }

    @Test
    public void kind0Launches() {
        run(0, (launch.Launchable) () -> seen.add("launched"));
        assertEquals(List.of("launched"), seen);
    }

    @Test
    public void kind1DeliversAndMarksProcessedEvenWhenDeliveryThrows() {
        PlayerMessage message = new PlayerMessage((type, payload) -> seen.add(type + ":" + payload), 7, "payload");
        // This constructor takes the player and the message instead of a kind number; the
        // message's handler receives type 7 and its payload.
        new DispatchTask(new ExoPlayerImplInternal(), message).run();
        assertEquals(List.of("7:payload"), seen);
        assertTrue(message.processed);

        // The handler throws a checked ExoPlaybackException, which the task rethrows wrapped in a
        // RuntimeException while still marking the message processed.
        PlayerMessage failing = new PlayerMessage((type, payload) -> {
            throw new ExoPlaybackException("renderer failed");
        }, 7, null);
        RuntimeException thrown = assertThrows(RuntimeException.class, () -> new DispatchTask(new ExoPlayerImplInternal(), failing).run());
        assertTrue(thrown.getCause() instanceof ExoPlaybackException);
        assertTrue(failing.processed);
    }

    @Test
    public void kind2SendsPlayerReleasedThenReleasesTheListeners() {
        DefaultAnalyticsCollector collector = new DefaultAnalyticsCollector();
        run(2, collector);
        // Exactly one event, 1028, is sent, and the listeners are released after it.
        assertEquals(List.of(1028), collector.sentEventIds);
        assertTrue(collector.listeners.released);
    }

    @Test
    public void kind3SetsTheFlagAndRestartsTheCounterAt300000() {
        V.M_2 counter = new V.M_2();
        V.P_2 renderer = new V.P_2();
        counter.s.l = renderer;
        // One below 300,000 leaves Z0 unset; at exactly 300,000, kind 3 sets it and k0 goes back
        // to 0.
        counter.k0 = 299_999;
        run(3, counter);
        assertFalse(renderer.Z0);
        counter.k0 = 300_000;
        run(3, counter);
        assertTrue(renderer.Z0);
        assertEquals(0, counter.k0);
    }

    @Test
    public void kind4PublishesTheStartedCodecOrReleasesItAndReportsTheError() throws Exception {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48_000, 2);
        CodecResources resources = new CodecResources() { };
        AudioCodecRunner runner = new AudioCodecRunner("c2.android.aac.encoder", format,
                new AudioCodecRunner.Config("out.m4a"), output -> {
                    seen.add(output);
                    return resources;
                });
        // The thread is started before kind 4 runs, and both threads are quit at the end, so no
        // looper thread outlives the test.
        runner.start();
        run(4, runner);
        // 0.192 = 48,000 frames × 2 channels × 2 bytes ÷ 1,000,000 microseconds.
        assertEquals(0.192f, runner.bytesPerMicrosecond, 1e-6f);
        assertNotNull(runner.codec);
        assertSame(resources, runner.codecResources);
        // The factory received the config's output exactly once.
        assertEquals(List.of("out.m4a"), seen);

        // With a factory that throws, nothing is published and the factory's exception becomes
        // runner.error.
        AudioCodecRunner failing = new AudioCodecRunner("c2.android.aac.encoder", format,
                new AudioCodecRunner.Config("out.m4a"), output -> {
                    throw new IllegalStateException("no output");
                });
        failing.start();
        run(4, failing);
        assertNull(failing.codec);
        assertNull(failing.codecResources);
        assertEquals("no output", failing.error.getMessage());
        runner.quit();
        failing.quit();
    }

    @Test
    public void kind5Flushes() {
        run(5, (flush.Flushable) () -> seen.add("flushed"));
        assertEquals(List.of("flushed"), seen);
    }

    @Test
    public void kind6SendsPauseThenStopAsTheCountersAllow() {
        ProcessLifecycleOwner owner = new ProcessLifecycleOwner();
        // With fresh counters, kind 6 sends ON_PAUSE and then ON_STOP, and marks both as sent.
        run(6, owner);
        assertEquals(List.of(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP), owner.registry.handled);
        assertTrue(owner.pauseSent && owner.stopSent);

        ProcessLifecycleOwner stillResumed = new ProcessLifecycleOwner();
        // A single resumed activity blocks both events.
        stillResumed.resumedCounter = 1;
        run(6, stillResumed);
        assertEquals(List.of(), stillResumed.registry.handled);
        assertFalse(stillResumed.stopSent);
    }

    @Test
    public void kind7CompletesOnceAtZeroAndRecordsAFailureBelowIt() {
        CountDownLatchHolder latch = new CountDownLatchHolder(2);
        // Two count-downs from 2 complete the latch; a third on the completed latch keeps
        // remaining at 0 and records no failure.
        run(7, latch);
        assertFalse(latch.done);
        run(7, latch);
        assertTrue(latch.done);
        run(7, latch);
        assertEquals(0, latch.remaining);
        assertNull(latch.failure);

        // Counting down a latch that starts at 0 and never completed records a failure instead of
        // completing it.
        CountDownLatchHolder spent = new CountDownLatchHolder(0);
        run(7, spent);
        assertFalse(spent.done);
        assertNotNull(spent.failure);
    }

    @Test
    public void kind8RefreshesOnlyWhenItShould() {
        boolean[] should = {false};
        ViewHolderHost host = new ViewHolderHost(new ViewController() {
            @Override
            public boolean shouldRefresh() {
                return should[0];
            }

            @Override
            public void refresh() {
                seen.add("refreshed");
            }
        });
        // While shouldRefresh returns false, refresh is not called; flipping it lets the next run
        // refresh once.
        run(8, host);
        assertEquals(List.of(), seen);
        should[0] = true;
        run(8, host);
        assertEquals(List.of("refreshed"), seen);
    }

    @Test
    public void kind9CallsThePlatformViewWithFalse() {
        // Kind 9 calls the target once with false, which seen::add records.
        run(9, (io.flutter.plugin.platform.j_2) seen::add);
        assertEquals(List.of(false), seen);
    }

    @Test
    public void kind10RunsOneTaskAPassAndSchedulesAnotherWhileTasksRemain() {
        List<Runnable> passes = new ArrayList<>();
        // passes::add collects each scheduled pass instead of running it, so the test runs every
        // pass by hand.
        SerialExecutorQueue queue = new SerialExecutorQueue(passes::add);
        queue.queue.add(() -> seen.add("first"));
        queue.queue.add(() -> seen.add("second"));
        // The first pass runs one task and, because a task remains, schedules one more pass; that
        // pass empties the queue and schedules nothing.
        run(10, queue);
        assertEquals(List.of("first"), seen);
        assertEquals(1, passes.size());
        passes.remove(0).run();
        assertEquals(List.of("first", "second"), seen);
        assertTrue(passes.isEmpty());

        queue.queue.add(() -> seen.add("third"));
        // With running already set, a pass runs nothing, so third stays in the queue.
        queue.running.set(true);
        run(10, queue);
        assertEquals(2, seen.size());
    }

    @Test
    public void kind11CallsTheListenerAtZeroAndThrowsBelowIt() {
        ReferenceCounter counter = new ReferenceCounter(2, () -> seen.add("released"));
        run(11, counter);
        assertEquals(List.of(), seen);
        run(11, counter);
        assertEquals(List.of("released"), seen);
        // A third release drops the count to -1 and throws with that number as its message.
        IllegalStateException below = assertThrows(IllegalStateException.class, () -> run(11, counter));
        assertEquals("-1", below.getMessage());
    }

    @Test
    public void kind12PrefetchesTheDefaultFontManager() {
        FontLoaderHost host = new FontLoaderHost(new FlutterEngine());
        run(12, host);
        // Kind 12 sets the prefetch flag on the engine's jni.
        assertTrue(host.engine.jni.defaultFontManagerPrefetched);
    }

    @Test
    public void sessionSuspendActionHandsTheOwnerASuspendOfTheSession() {
        // The owner records the action's kind, 2, and then runs it, which suspends the session.
        Object result = SessionSuspendActionKt.sessionSuspendAction(action -> {
            seen.add(action.kind);
            return action.call();
        }, () -> seen.add("suspended"), new Continuation<Unit>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object outcome) {
            }
        });
        assertEquals(Unit.INSTANCE, result);
        assertEquals(List.of(2, "suspended"), seen);
    }
}
