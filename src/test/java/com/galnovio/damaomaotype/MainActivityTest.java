/*
 * Exercises MainActivity's three method channels under Robolectric with the map-shaped calls Dart
 * sends. Each test gets a fresh activity from setUp and sends a method through call, which drains
 * the main looper before reading the answer. That answer is compared as a two-item list built by
 * Reply. Shadows then read back the side effects: started activities and services, permission
 * requests, window flags and installed packages.
 */
package com.galnovio.damaomaotype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.WWAuthMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import io.flutter.plugin.common.MethodChannel;

/** MainActivity's channels as Robolectric creates it, called as the Dart side would. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Rebuilt by setUp, and again inside a test where a permission must already be held when the
     * activity is created.
     */
    private MainActivity activity;

    /** What a channel replied: "not implemented", an error code, or a value. */
    private static final class Reply implements MethodChannel.Result {
        /**
         * Stays null until a callback runs. Holding outcome and value in one list lets a single
         * assertEquals check both, e.g. [error, IME_SETTINGS].
         */
        List<Object> got;

        @Override
        public void notImplemented() {
            got = List.of("notImplemented");
        }

        @Override
        public void error(String code, String message, Object details) {
            got = Arrays.asList("error", code);
        }

        @Override
        public void success(Object value) {
            // Arrays.asList is used because value may be null, as getSelection's answer is, and
            // List.of rejects null elements.
            got = Arrays.asList("success", value);
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Arguments come as alternating keys and values: call(c, "keepScreenOn", "on", true) sends
     * {on=true}. An odd count throws ArrayIndexOutOfBoundsException at the last key.
     */
    private List<Object> call(String channel, String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        Reply reply = new Reply();
        activity.getFlutterEngine().invokeMethod(channel, method, arguments, reply);
        // Answers sent through the main looper arrive only after this idle; without it got may
        // still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return reply.got;
    }

    private List<Object> ime(String method) {
        return call(MainActivity.IME_CHANNEL, method);
    }

    @Test
    public void theKeyboardChannelAnswersEachMethod() {
        assertEquals(Arrays.asList("success", true), ime("openImeSettings"));
        assertEquals("android.settings.INPUT_METHOD_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        // From here Robolectric throws ActivityNotFoundException for intents that no activity
        // resolves, so the same call must take its IME_SETTINGS error path.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(Arrays.asList("error", "IME_SETTINGS"), ime("openImeSettings"));
        // With nothing else set up, getSelection must answer null and commitText false. An unknown
        // method and an unknown channel both answer notImplemented.
        assertEquals(Arrays.asList("success", null), ime("getSelection"));
        assertEquals(Arrays.asList("success", false), ime("commitText"));
        assertEquals(List.of("notImplemented"), ime("somethingElse"));
        assertEquals(List.of("notImplemented"), call("no/such/channel", "getSelection"));
    }

    @Test
    public void isImeEnabledOnlyForThisPackage() {
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        shadowOf(imm).setEnabledInputMethodInfoList(List.of(new InputMethodInfo("com.other.keyboard", "Ime", "other", null)));
        assertEquals(Arrays.asList("success", false), ime("isImeEnabled"));
        // An entry with the app's own package and GalnovioImeService, placed after another
        // package's keyboard, turns the answer true.
        shadowOf(imm).setEnabledInputMethodInfoList(List.of(
                new InputMethodInfo("com.other.keyboard", "Ime", "other", null),
                new InputMethodInfo(activity.getPackageName(), GalnovioImeService.class.getName(), "mine", null)));
        assertEquals(Arrays.asList("success", true), ime("isImeEnabled"));
    }

    @Test
    public void requestMicPermissionAsksOnlyWhenNotGranted() {
        // Nothing is granted by default, so the call answers false and requests exactly
        // RECORD_AUDIO under micPermissionRequestCode.
        assertEquals(Arrays.asList("success", false), ime("requestMicPermission"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(activity.micPermissionRequestCode, request.requestCode);
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A new activity has no recorded request, so the null check below proves that a held
        // permission answers true without asking again.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("success", true), ime("requestMicPermission"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void theDeviceChannelRunsTheMicServiceAndTheWindowFlag() {
        String device = MainActivity.DEVICE_CHANNEL;
        assertEquals(Arrays.asList("success", true), call(device, "excludeFromBackup"));
        assertEquals(Arrays.asList("success", true), call(device, "startMicService", "title", "录音中", "text", "点按返回"));
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        // Robolectric records started services without running them, so the service is built from
        // the recorded Intent and started with start id 1 to post its foreground notification.
        MicForegroundService mic = Robolectric.buildService(MicForegroundService.class, started).create().startCommand(0, 1).get();
        Notification shown = shadowOf(mic).getLastForegroundNotification();
        assertEquals("录音中", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("点按返回", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MicForegroundService.CHANNEL_ID, shown.getChannelId());
        assertTrue(shown.getAllowSystemGeneratedContextualActions());
        assertNull(shown.getBubbleMetadata());

        // Without title and text arguments, the shown title falls back to a fixed default, checked
        // below.
        assertEquals(Arrays.asList("success", true), call(device, "startMicService"));
        started = shadowOf(activity.getApplication()).getNextStartedService();
        mic = Robolectric.buildService(MicForegroundService.class, started).create().startCommand(0, 2).get();
        assertEquals("大猫猫正在使用麦克风", shadowOf(mic).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        assertEquals(Arrays.asList("success", null), call(device, "stopMicService"));
        assertEquals(MicForegroundService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());

        call(device, "keepScreenOn", "on", true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // A missing on argument counts as off and clears the flag again.
        assertEquals(Arrays.asList("success", null), call(device, "keepScreenOn"));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        List<Object> free = call(device, "freeDiskBytes");
        // The cast needs a Long. An Integer answer, or an error whose index 1 is its code string,
        // fails here with ClassCastException.
        assertTrue((Long) free.get(1) >= 0);
    }

    @Test
    public void weComSignInAnswersTheCallOnce() {
        String auth = MainActivity.AUTH_CHANNEL;
        // Robolectric's package manager starts without the sign-in package, so the first call
        // fails with WECOM_NOT_INSTALLED.
        assertEquals(Arrays.asList("error", "WECOM_NOT_INSTALLED"), call(auth, "signInWithWeCom", "state", "s1"));
        PackageInfo weCom = new PackageInfo();
        weCom.packageName = "com.tencent.wework";
        shadowOf(activity.getPackageManager()).installPackage(weCom);

        Map<String, String> cancelled = Map.of("error", "cancelled");
        // With no WWAPIFactory.nextAnswer set yet, the answer is success carrying an error map of
        // cancelled, not a channel error.
        assertEquals(Arrays.asList("success", cancelled), call(auth, "signInWithWeCom", "state", "s1"));

        WWAuthMessage.Resp signedIn = new WWAuthMessage.Resp();
        signedIn.code = "auth-code";
        signedIn.state = "s2";
        // The response placed in WWAPIFactory.nextAnswer must come back as a map of its code and
        // state.
        WWAPIFactory.nextAnswer = signedIn;
        assertEquals(Arrays.asList("success", Map.of("code", "auth-code", "state", "s2")), call(auth, "signInWithWeCom", "state", "s2"));

        WWAuthMessage.Resp failed = new WWAuthMessage.Resp();
        // A non-zero errCode such as -1 maps to error failed. This call also omits state, which
        // must still be accepted.
        failed.errCode = -1;
        WWAPIFactory.nextAnswer = failed;
        assertEquals(Arrays.asList("success", Map.of("error", "failed")), call(auth, "signInWithWeCom"));
    }
}
