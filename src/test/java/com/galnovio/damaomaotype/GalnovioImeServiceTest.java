/*
 * Drives GalnovioImeService the way Android would: Robolectric creates it, it builds its input
 * view, and focus attaches a new EditText through doStartInput and onStartInputView. Keys are
 * pressed by clicking views found by id, and posted work runs only when idle or advance drains the
 * main looper, so timers are stepped by hand. A take writes the spoken text into the service's
 * recording file, and results come from the speech API server api, whose address setUp stores
 * where AppContextHelper reads it. transcribed waits for the background executor and then drains
 * the looper, so the results reach the field.
 */
package com.galnovio.damaomaotype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Insets;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.TextView;

import api.SpeechApiStandIn;
import app.ime.ProcessMode;
import com.sun.net.httpserver.HttpServer;
import common.AppContextHelper;

import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The keyboard's jobs, from GalnovioImeService as Android starts it, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GalnovioImeServiceTest {
    /**
     * One server for the whole class, started before the first test and closed after the last.
     */
    private static SpeechApiStandIn api;
    private Application app;
    private GalnovioImeService service;
    private View keyboard;
    private EditText field;

    @BeforeClass
    public static void startApi() throws Exception {
        api = new SpeechApiStandIn();
    }

    @AfterClass
    public static void stopApi() {
        api.close();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Points the keyboard at api through the same preferences file the app writes.
        setting(AppContextHelper.API_BASE_URL_KEY, api.baseUrl());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // create runs onCreate; the input view is built and the looper drained before a plain text
        // field with fieldId 1 is focused.
        service = Robolectric.buildService(GalnovioImeService.class).create().get();
        keyboard = service.onCreateInputView();
        idle();
        focus(InputType.TYPE_CLASS_TEXT, 1, false);
    }

    private void setting(String key, String value) {
        app.getSharedPreferences(AppContextHelper.PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private void signIn() {
        // Storing a token is all it takes to sign in.
        setting(AppContextHelper.TOKEN_KEY, "token-of-a-user");
    }

    private InputConnection focus(int inputType, int fieldId, boolean restarting) {
        // Each call replaces field with a new EditText, so a test that needs the earlier field
        // keeps its own reference to it.
        field = new EditText(app);
        field.setInputType(inputType);
        EditorInfo info = new EditorInfo();
        InputConnection ic = field.onCreateInputConnection(info);
        // fieldId and packageName are set on the EditorInfo the service receives, and changing
        // fieldId is how a test presents a different field.
        info.fieldId = fieldId;
        info.packageName = "com.example.notes";
        start(ic, info, restarting);
        return ic;
    }

    private void start(InputConnection ic, EditorInfo info, boolean restarting) {
        // doStartInput is not public, so reflection calls it as the framework would, before
        // onStartInputView.
        ReflectionHelpers.callInstanceMethod(service, "doStartInput",
                ClassParameter.from(InputConnection.class, ic),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, restarting));
        service.onStartInputView(info, restarting);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void click(int id) {
        // The looper is drained after each click, so the handler's posted UI updates are visible
        // to the next assertion.
        keyboard.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) keyboard.findViewById(id)).getText().toString();
    }

    private String status() {
        return text(R.id.statusView);
    }

    /** Starts a take and plays the microphone: the recording file holds the spoken text. */
    private void startTake(String spoken) throws Exception {
        // In these tests cancelButton both starts and stops a take, while switchButton cancels
        // one.
        click(R.id.cancelButton);
        byte[] words = spoken.getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(service.recordFile)) {
            out.write(words);
            // Zero bytes pad the file to 4,096: 你好 is 6 UTF-8 bytes, so 4,090 follow, and longer
            // text gets no padding. A take whose file is not written this way ends as an invalid
            // recording.
            out.write(new byte[Math.max(0, 4096 - words.length)]);
        }
    }

    /** Ends the take after two seconds and waits for its transcription. */
    private void finishTake() throws Exception {
        // Two seconds is enough to pass the minimum length; one second is refused as too short.
        advance(2_000);
        click(R.id.cancelButton);
        transcribed();
    }

    private void transcribed() throws Exception {
        // This empty task is queued after the transcription job, so it finishes only once the
        // executor reaches it, provided the executor runs tasks in order. The looper is then
        // drained so the posted results are applied.
        service.getExecutor().submit(() -> { }).get(20, TimeUnit.SECONDS);
        idle();
    }

    private void say(String spoken) throws Exception {
        startTake(spoken);
        finishTake();
    }

    private void assertIdle() {
        assertFalse(service.isRecording);
        assertFalse(service.busy);
        assertEquals("点「说话」开始", text(R.id.titleText));
    }

    @Test
    public void openingShowsTheModesTheIdleStateAndWhatEachControlDoes() {
        // Checks the tabs, the idle state and each key's label by its id, as the layout pairs
        // them. Dictation is the default mode and the status line starts empty.
        assertEquals("听写", text(R.id.modeDictate));
        assertEquals("翻译", text(R.id.modeTranslate));
        assertEquals("改写润色", text(R.id.modePolish));
        assertTrue(keyboard.findViewById(R.id.modeDictate).isSelected());
        assertFalse(keyboard.findViewById(R.id.modePolish).isSelected());
        assertIdle();
        assertEquals("说话", text(R.id.stopLabel));
        assertEquals("", status());
        assertEquals("换行", text(R.id.copyLabel));
        assertEquals("切换键盘", text(R.id.backspaceButton));
        assertEquals("，", text(R.id.enterButton));
        assertEquals("@", text(R.id.spaceButton));
        assertEquals("取消", text(R.id.switchButton));
        assertEquals("⌫", text(R.id.pressArea));
    }

    @Test
    public void modeTabsSelectTheirModeExceptDuringATake() throws Exception {
        click(R.id.modePolish);
        assertEquals(ProcessMode.POLISH, service.processMode);
        assertTrue(keyboard.findViewById(R.id.modePolish).isSelected());
        assertFalse(keyboard.findViewById(R.id.modeDictate).isSelected());
        click(R.id.modeTranslate);
        assertEquals(ProcessMode.TRANSLATE, service.processMode);
        click(R.id.modeDictate);
        startTake("你好");
        // During a take the mode tabs are ignored: translate is clicked, but dictation stays
        // selected.
        click(R.id.modeTranslate);
        assertEquals(ProcessMode.DICTATE, service.processMode);
        assertTrue(keyboard.findViewById(R.id.modeDictate).isSelected());
    }

    @Test
    public void signedInDictationIsListenedToPolishedAndWrittenIntoTheField() throws Exception {
        signIn();
        startTake("今天  天气不错");
        assertTrue(service.isRecording);
        assertEquals("正在听…", text(R.id.titleText));
        assertEquals("停止", text(R.id.stopLabel));
        // The timer reads 00:00 at the start and 00:01 after 1,300 ms.
        assertEquals("00:00", text(R.id.timerLabel));
        advance(1_300);
        assertEquals("00:01", text(R.id.timerLabel));
        assertEquals("▁▁▂▁▂▁▁▂▁▁", text(R.id.waveView));
        finishTake();
        // For a signed-in user the double space is collapsed and a full stop added, and the status
        // line is cleared.
        assertEquals("今天 天气不错。", field.getText().toString());
        assertEquals("", status());
        assertIdle();
    }

    @Test
    public void aGuestGetsTheRawTextAndTheQuotaLine() throws Exception {
        click(R.id.modePolish);
        say("你好 世界");
        // A guest in polish mode gets the spoken text unchanged, plus a status line counting the
        // remaining daily uses: 4 of 5 after the first.
        assertEquals("你好 世界", field.getText().toString());
        assertEquals("未登录 · 今日还可口述 4/5 次", status());
        assertIdle();
    }

    @Test
    public void translationIsForSignedInUsers() throws Exception {
        click(R.id.modeTranslate);
        click(R.id.cancelButton);
        // A guest is refused before recording starts; once signed in, the translation of hello 世界
        // comes back as hello.
        assertEquals("翻译需要登录 · 请先打开云朵登录", status());
        assertFalse(service.isRecording);
        signIn();
        say("hello 世界");
        assertEquals("hello", field.getText().toString());
    }

    @Test
    public void takesAreRefusedWithTheirStatus() throws Exception {
        // Refusals in order: no field after doFinishInput, a text password, a numeric password,
        // then denied microphone permission. None of them starts recording.
        ReflectionHelpers.callInstanceMethod(service, "doFinishInput");
        click(R.id.cancelButton);
        assertEquals("无焦点输入框", status());
        focus(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 2, false);
        click(R.id.cancelButton);
        assertEquals("密码输入框不支持语音输入", status());
        focus(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 3, false);
        click(R.id.cancelButton);
        assertEquals("密码输入框不支持语音输入", status());
        focus(InputType.TYPE_CLASS_TEXT, 4, false);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        click(R.id.cancelButton);
        assertEquals("需要麦克风权限 · 请打开 App 授权", status());
        assertFalse(service.isRecording);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        // With permission granted again, a one-second take is too short, and a two-second take
        // whose file was never written is an invalid recording; neither writes to the field.
        click(R.id.cancelButton);
        advance(1_000);
        click(R.id.cancelButton);
        assertEquals("说太短了 · 请至少说 1–2 秒", status());
        click(R.id.cancelButton);
        advance(2_000);
        click(R.id.cancelButton);
        assertEquals("录音无效 · 请靠近麦克风再说一遍", status());
        assertIdle();
        assertEquals("", field.getText().toString());
    }

    @Test
    public void apiErrorsAndEmptyResultsEndTheTakeWithTheirStatus() throws Exception {
        // GUEST_DAILY_LIMIT guest takes succeed, and the next one is refused with the used-up
        // status.
        for (int i = 0; i < SpeechApiStandIn.GUEST_DAILY_LIMIT; i++) say("第" + i + "次");
        say("第六次");
        assertEquals("未登录今日 5 次已用完 · 打开大猫猫登录后继续", status());
        assertIdle();

        signIn();
        // Signed in, text with no words gives the no-content status, and Chinese-only speech in
        // translate mode gives an empty translation.
        say("……");
        assertEquals("没有识别到内容 · 请再说一遍", status());
        click(R.id.modeTranslate);
        say("只有中文");
        assertEquals("翻译结果为空 · 请再说一遍", status());
        assertIdle();

        // The token demo-token is answered with the sign-in prompt instead of a result.
        setting(AppContextHelper.TOKEN_KEY, "demo-token");
        say("占位 token 不算登录");
        assertEquals("请先打开大猫猫登录", status());

        signIn();
        // A server on a free loopback port that answers 503 with no body (length -1) produces the
        // busy status.
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bare.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        bare.start();
        try {
            setting(AppContextHelper.API_BASE_URL_KEY, "http://127.0.0.1:" + bare.getAddress().getPort());
            say("服务没有答复正文");
        } finally {
            bare.stop(0);
        }
        assertEquals("服务繁忙，请稍后再试", status());
        assertIdle();
        // Only the five successful guest takes were written; every refusal left the field alone.
        assertEquals("第0次第1次第2次第3次第4次", field.getText().toString());
    }

    @Test
    public void theLimitsEndATakeAndTranscribeIt() throws Exception {
        startTake("到时间了");
        // A guest take is still running at 58,900 ms and has ended by 59,100 ms, then transcribes
        // without a click.
        advance(58_900);
        assertTrue(service.isRecording);
        advance(200);
        assertFalse(service.isRecording);
        transcribed();
        assertEquals("到时间了", field.getText().toString());

        signIn();
        startTake("录满两分钟");
        advance(119_000);
        // The recorder's maximum-duration event is fired by hand through the shadow's listener.
        // The take then shows the two-minute status, and its text is appended with a full stop.
        MediaRecorder.OnInfoListener info = shadowOf(service.recorder).getInfoListener();
        info.onInfo(service.recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        idle();
        assertEquals("已到 2 分钟上限 · 识别中…", status());
        transcribed();
        assertEquals("到时间了录满两分钟。", field.getText().toString());
    }

    @Test
    public void cancelDropsARunningTake() throws Exception {
        startTake("不要了");
        java.io.File file = service.recordFile;
        // switchButton drops the take and deletes its file, and even 130 seconds later nothing
        // reaches the field.
        click(R.id.switchButton);
        assertIdle();
        assertFalse(file.exists());
        advance(130_000);
        assertEquals("", field.getText().toString());
    }

    @Test
    public void keysCommitTheirTextAndTheSwitchKeyWritesNothing() {
        // copyButton adds a newline, enterButton a full-width comma, spaceButton @, and
        // backspaceButton nothing.
        click(R.id.copyButton);
        click(R.id.enterButton);
        click(R.id.spaceButton);
        click(R.id.backspaceButton);
        assertEquals("\n，@", field.getText().toString());
    }

    @Test
    public void backspaceRepeatsWhileHeld() {
        field.setText("abcdef");
        field.setSelection(6);
        View key = keyboard.findViewById(R.id.pressArea);
        long now = SystemClock.uptimeMillis();
        // The press deletes one character at once. Nothing more happens through 399 ms, the repeat
        // starts at 400 ms, and two more characters go in the next 100 ms.
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("abcde", field.getText().toString());
        advance(399);
        assertEquals("abcde", field.getText().toString());
        advance(1);
        assertEquals("abcd", field.getText().toString());
        advance(100);
        assertEquals("ab", field.getText().toString());
        // Releasing removes the pending repeat, so a further second deletes nothing.
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        advance(1_000);
        assertEquals("ab", field.getText().toString());
    }

    @Test
    public void backspaceClearsASelectionDeletesAPairWholeAndFallsBackToDel() {
        field.setText("ab😀cd");
        // Selection 4 to 6 covers cd, which goes in one deletion. The next deletion removes the
        // emoji whole, although it is two chars of a surrogate pair, and an empty field stays
        // empty.
        field.setSelection(4, 6);
        service.commitDeletion();
        assertEquals("ab😀", field.getText().toString());
        service.commitDeletion();
        assertEquals("ab", field.getText().toString());
        field.setText("");
        service.commitDeletion();
        assertEquals("", field.getText().toString());

        List<Integer> keys = new ArrayList<>();
        EditorInfo info = new EditorInfo();
        // When the connection cannot report the text before the cursor, commitDeletion sends a key
        // down and a key up instead.
        InputConnection unreadable = new InputConnectionWrapper(field.onCreateInputConnection(info), false) {
            @Override
            public CharSequence getTextBeforeCursor(int n, int flags) {
                return null;
            }

            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                keys.add(event.getAction());
                return true;
            }
        };
        start(unreadable, info, true);
        service.commitDeletion();
        assertEquals(List.of(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP), keys);
    }

    @Test
    public void anAbandonedTakeOrAChangedFieldIsNotWritten() throws Exception {
        signIn();
        startTake("写到哪里");
        // Closing the input view mid-take returns the keyboard to idle.
        service.onFinishInputView(true);
        idle();
        assertIdle();

        focus(InputType.TYPE_CLASS_TEXT, 1, false);
        startTake("关掉了键盘");
        advance(2_000);
        click(R.id.cancelButton);
        // The executor has finished but the looper has not been drained, so onFinishInput comes
        // before the result is applied and nothing is written.
        service.getExecutor().submit(() -> { }).get(20, TimeUnit.SECONDS);
        service.onFinishInput();
        idle();
        assertEquals("", field.getText().toString());
        assertIdle();

        focus(InputType.TYPE_CLASS_TEXT, 1, false);
        EditText first = field;
        startTake("换了输入框");
        advance(2_000);
        click(R.id.cancelButton);
        // A restart with fieldId 9 before transcription means the result is written to neither
        // field, and the field-switched status is shown.
        focus(InputType.TYPE_CLASS_TEXT, 9, true);
        transcribed();
        assertEquals("输入框已切换 · 本次结果未写入", status());
        assertEquals("", first.getText().toString());
        assertEquals("", field.getText().toString());
    }

    @Test
    public void theBottomPaddingAddsTheNavigationBarInsetOnce() {
        int base = keyboard.getPaddingBottom();
        WindowInsets insets = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 48)).build();
        keyboard.dispatchApplyWindowInsets(insets);
        // The same insets dispatched twice add 48 only once, and applyPadding with -5 leaves just
        // the base padding.
        keyboard.dispatchApplyWindowInsets(insets);
        assertEquals(base + 48, keyboard.getPaddingBottom());
        service.applyPadding(keyboard, -5);
        assertEquals(base, keyboard.getPaddingBottom());
    }
}
