/*
 * Answers Flutter method-channel calls for the main activity, with kind choosing one of two method
 * sets. Kind 0 serves keyboard setup calls: opening input-method settings, checking whether this
 * app's keyboard is enabled, and requesting microphone permission. Any other kind serves device
 * calls: the foreground microphone service, keep-screen-on and free disk space. Each call is
 * matched by name, and each matched path replies once and returns. The activity supplies the
 * context, window, files directory and permission request code; nothing is kept between calls.
 */
package app.ime;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.galnovio.damaomaotype.MainActivity;
import com.galnovio.damaomaotype.MicForegroundService;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Iterator;
import java.util.List;

/** 方法通道处理：kind 为 0 时处理输入法相关调用，否则处理设备与前台服务相关调用。 */
public final class ImeMethodChannelHandler implements MethodChannel.MethodCallHandler {
    /**
     * Set at construction; 0 selects the keyboard method set and every other value the device
     * method set.
     */
    public final int kind;
    public final MainActivity activity;

    public ImeMethodChannelHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (kind) {
            case 0: {
                String method = call.method;
                if (method != null) {
                    // Switches on String.hashCode, then confirms with equals in each case; a hash
                    // hit with a different name breaks out to notImplemented below.
                    switch (method.hashCode()) {
                        case -2146765222:
                            if (!method.equals("openImeSettings")) break;
                            try {
                                // Opens the system input-method settings screen; if it fails to
                                // start, the reply is error code IME_SETTINGS with the exception
                                // message.
                                activity.startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
                                result.success(true);
                                return;
                            } catch (Exception e) {
                                result.error("IME_SETTINGS", e.getMessage(), null);
                                return;
                            }
                        case -1725570346:
                            if (!method.equals("getSelection")) break;
                            result.success(null);
                            return;
                        case -741573366: {
                            if (!method.equals("isImeEnabled")) break;
                            // The service is used only if it really is an InputMethodManager;
                            // otherwise enabled stays false.
                            Object systemService = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            InputMethodManager imm = null;
                            if (systemService instanceof InputMethodManager) {
                                imm = (InputMethodManager) systemService;
                            }
                            boolean enabled = false;
                            if (imm != null) {
                                List<InputMethodInfo> enabledList = imm.getEnabledInputMethodList();
                                if (enabledList != null) {
                                    String myPkg = activity.getPackageName();
                                    if (!enabledList.isEmpty()) {
                                        Iterator<InputMethodInfo> it = enabledList.iterator();
                                        while (true) {
                                            if (!it.hasNext()) {
                                                break;
                                            }
                                            InputMethodInfo info = it.next();
                                            // This app counts as enabled when any enabled input
                                            // method belongs to its own package; the loop stops at
                                            // the first match.
                                            if (kotlin.jvm.internal.Intrinsics.areEqual(info.getPackageName(), myPkg)) {
                                                enabled = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            result.success(enabled);
                            return;
                        }
                        case 1018261252:
                            if (!method.equals("commitText")) break;
                            result.success(false);
                            return;
                        case 1922857255: {
                            if (!method.equals("requestMicPermission")) break;
                            // The request is made only when the permission is not granted.
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                                    != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.RECORD_AUDIO},
                                        activity.micPermissionRequestCode);
                            }
                            // The user's answer arrives later, so this reports the state at call
                            // time: false on a first request still waiting for the user, true if
                            // permission was already granted.
                            result.success(ContextCompat.checkSelfPermission(activity,
                                    Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
                            return;
                        }
                    }
                }
                // Reached for a null method name, an unknown name, or a hash match that failed
                // equals.
                result.notImplemented();
                return;
            }
            default: {
                String method = call.method;
                if (method != null) {
                    switch (method.hashCode()) {
                        case 867058566:
                            if (!method.equals("excludeFromBackup")) break;
                            // Replies true; this handler does no other work for this call.
                            result.success(true);
                            return;
                        case 1244362864: {
                            if (!method.equals("startMicService")) break;
                            try {
                                Context applicationContext = activity.getApplicationContext();
                                // Both arguments are optional; only non-null ones become intent
                                // extras for the service.
                                String title = call.argument("title");
                                String text = call.argument("text");
                                Intent intent = new Intent(applicationContext, MicForegroundService.class);
                                if (title != null) {
                                    intent.putExtra("title", title);
                                }
                                if (text != null) {
                                    intent.putExtra("text", text);
                                }
                                // On API 26 and above the service is started in the foreground
                                // instead of with startService.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    applicationContext.startForegroundService(intent);
                                } else {
                                    applicationContext.startService(intent);
                                }
                                result.success(true);
                                return;
                            } catch (Exception e) {
                                // Start failures reply false instead of an error, so the Dart side
                                // still receives a boolean.
                                result.success(false);
                                return;
                            }
                        }
                        case 1406055440: {
                            if (!method.equals("stopMicService")) break;
                            Context applicationContext = activity.getApplicationContext();
                            // Stops the service through an explicit intent and replies null
                            // whether or not it was running.
                            applicationContext.stopService(
                                    new Intent(applicationContext, MicForegroundService.class));
                            result.success(null);
                            return;
                        }
                        case 532060688: {
                            if (!method.equals("keepScreenOn")) break;
                            // A missing or null "on" counts as false and clears the flag.
                            Boolean on = call.argument("on");
                            if (on != null ? on.booleanValue() : false) {
                                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            } else {
                                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            }
                            result.success(null);
                            return;
                        }
                        case 267075522:
                            if (!method.equals("freeDiskBytes")) break;
                            try {
                                // Measures the volume holding the app's files directory;
                                // getAvailableBytes gives the bytes usable by the app, as a long.
                                StatFs statFs = new StatFs(activity.getFilesDir().getAbsolutePath());
                                result.success(statFs.getAvailableBytes());
                                return;
                            } catch (Exception e) {
                                // Any failure replies null rather than an error, so the caller
                                // must treat null as unknown.
                                result.success(null);
                                return;
                            }
                    }
                }
                // Same fallback as the keyboard set, for unmatched or null method names.
                result.notImplemented();
                return;
            }
        }
    }
}
