/*
 * The steps follow the order the system would drive. Settings and the microphone grant are stored
 * before the service is built, and input starts before the view is shown. The audio file is
 * written between the two clicks. The executor is drained before the main looper, so whatever the
 * take posts back is applied before the field is printed.
 */
package starts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import api.SpeechApiStandIn;
import com.galnovio.damaomaotype.GalnovioImeService;
import com.galnovio.damaomaotype.R;
import common.AppContextHelper;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Starts the keyboard under Robolectric as Android would: a signed-in user's text field gets focus,
 * the keyboard opens, one take is recorded and sent to the local API stand-in. Robolectric's
 * MediaRecorder writes no file, so this plays the microphone: the recording holds the spoken words.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardStart {
    @Test
    public void start() throws Exception {
        // Pass -Dspoken=... to dictate other words; their UTF-8 bytes become the recording.
        String spoken = System.getProperty("spoken", "明天上午十点  开会");
        try (SpeechApiStandIn api = new SpeechApiStandIn()) {
            Application app = RuntimeEnvironment.getApplication();
            // commit writes synchronously, so the API address and token are stored before the
            // service is built.
            app.getSharedPreferences(AppContextHelper.PREFS, Context.MODE_PRIVATE).edit()
                    .putString(AppContextHelper.API_BASE_URL_KEY, api.baseUrl())
                    .putString(AppContextHelper.TOKEN_KEY, "token-of-a-user").commit();
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

            GalnovioImeService service = Robolectric.buildService(GalnovioImeService.class).create().get();
            View keyboard = service.onCreateInputView();
            EditText field = new EditText(app);
            field.setInputType(InputType.TYPE_CLASS_TEXT);
            EditorInfo info = new EditorInfo();
            InputConnection connection = field.onCreateInputConnection(info);
            // Set after onCreateInputConnection has filled in info, naming the app that owns the
            // field.
            info.packageName = "com.example.notes";
            // doStartInput is hidden in InputMethodService, so it is reached by reflection to bind
            // the connection and info as the system does. Passing false means a fresh start, not a
            // restart.
            ReflectionHelpers.callInstanceMethod(service, "doStartInput",
                    ClassParameter.from(InputConnection.class, connection),
                    ClassParameter.from(EditorInfo.class, info),
                    ClassParameter.from(boolean.class, false));
            service.onStartInputView(info, false);

            View record = keyboard.findViewById(R.id.cancelButton);
            record.performClick();
            byte[] words = spoken.getBytes(StandardCharsets.UTF_8);
            try (FileOutputStream microphone = new FileOutputStream(service.recordFile)) {
                microphone.write(words);
                // Zero bytes fill the file up to 4096 bytes. The default text is 26 UTF-8 bytes,
                // so 4070 are added, and a text over 4096 bytes gets none. SpeechApiStandIn's trim
                // drops them as NUL characters.
                microphone.write(new byte[Math.max(0, 4096 - words.length)]);
            }
            // Advances the main looper's clock by two seconds, running whatever was due in that
            // span, before the timer label is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("recording: " + ((TextView) keyboard.findViewById(R.id.timerLabel)).getText());
            record.performClick();
            // Waits on an empty task queued behind the work started by the second click. That work
            // is finished first only if the executor runs tasks in order. get throws
            // TimeoutException after 30 seconds.
            service.getExecutor().submit(() -> { }).get(30, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("field: " + field.getText());
            System.out.println("status: " + ((TextView) keyboard.findViewById(R.id.statusView)).getText());
        }
    }
}
