package app.ime;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.galnovio.damaomaotype.GalnovioImeService;

import java.io.File;

import androidx.core.content.ContextCompat;

import common.AppContextHelper;

/**
 * 输入法键盘按钮的点击监听器，按 action 区分：改写润色、开始/结束录音、换行、切换键盘、
 * 输入逗号、输入 @、取消录音、听写和翻译。
 */
public final class ActionClickListener implements View.OnClickListener {

    public final int action;
    public final GalnovioImeService service;

    public ActionClickListener(int action, GalnovioImeService service) {
        this.action = action;
        this.service = service;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: // 改写润色
                if (!service.busy && !service.isRecording) {
                    service.processMode = ProcessMode.POLISH;
                    service.onModeSelected();
                }
                break;
            case 1: // 开始/结束录音
                if (service.busy) break;
                if (service.isRecording) {
                    service.finishRecording(false);
                    break;
                }
                if (service.busy || service.isRecording) break;

                EditorInfo editor = service.getCurrentInputEditorInfo();
                int inputType = editor != null ? editor.inputType : 0;
                int contentClass = inputType & InputType.TYPE_MASK_CLASS;
                int variation = inputType & InputType.TYPE_MASK_VARIATION;

                if (contentClass == InputType.TYPE_CLASS_TEXT
                        && (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                            || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)) {
                    service.setStatus("密码输入框不支持语音输入");
                    break;
                }
                if (contentClass == InputType.TYPE_CLASS_NUMBER
                        && variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD) {
                    service.setStatus("密码输入框不支持语音输入");
                    break;
                }
                if (service.currentFieldKey() == null) {
                    service.setStatus("无焦点输入框");
                    break;
                }

                if (ContextCompat.checkSelfPermission(service, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    service.setStatus("需要麦克风权限 · 请打开 App 授权");
                    Toast.makeText(service, "请先打开「云朵输入法」App 并允许麦克风",
                            Toast.LENGTH_LONG).show();
                    try {
                        Intent intent = service.getPackageManager()
                                .getLaunchIntentForPackage(service.getPackageName());
                        if (intent != null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            service.startActivity(intent);
                        }
                    } catch (Exception ignored) {}
                    break;
                }

                service.isGuest = AppContextHelper.storedToken(service) == null;

                if (service.isGuest && service.processMode == ProcessMode.TRANSLATE) {
                    service.setStatus("翻译需要登录 · 请先打开云朵登录");
                    break;
                }

                RecordingTicker runnable = service.ticker;
                Handler handler = service.handler;
                try {
                    service.recordFile = new File(service.getCacheDir(),
                            "ime_rec_" + System.currentTimeMillis() + ".m4a");
                    MediaRecorder recorder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        recorder = new MediaRecorder(service);
                    } else {
                        //noinspection deprecation
                        recorder = new MediaRecorder();
                    }
                    service.recorder = recorder;
                    recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    recorder.setAudioSamplingRate(16000);
                    recorder.setAudioChannels(1);
                    recorder.setAudioEncodingBitRate(96000);
                    recorder.setOutputFile(service.recordFile.getAbsolutePath());
                    recorder.setMaxDuration((int) (service.isGuest ? 59000L : 120000L));
                    recorder.setOnInfoListener(new RecorderInfoListener(service));
                    recorder.prepare();
                    recorder.start();
                    service.isRecording = true;
                    service.takeId++;
                    service.fieldKey = service.currentFieldKey();
                    handler.removeCallbacks(service.ui);
                    handler.postDelayed(service.ui, service.isGuest ? 59000L : 120000L);

                    service.startedAt = System.currentTimeMillis();
                    service.tickCount = 0;
                    service.postState(RecordState.LISTENING);
                    handler.post(new RecordingUiRunnable(2, service));
                    service.setStatus("");
                    handler.removeCallbacks(runnable);
                    handler.post(runnable);
                } catch (Exception e) {
                    service.stopRecorder();
                    service.postState(RecordState.IDLE);
                    String msg = e.getMessage();
                    service.setStatus("无法开始录音：" + (msg != null ? msg : "请重试"));
                    Toast.makeText(service, "录音启动失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2: // 换行
                InputConnection conn2 = service.getCurrentInputConnection();
                if (conn2 != null) {
                    conn2.commitText("\n", 1);
                }
                break;
            case 3: // 切换键盘
                InputBinding binding = service.getCurrentInputBinding();
                IBinder token = binding != null ? binding.getConnectionToken() : null;
                Object sysService = service.getSystemService(Context.INPUT_METHOD_SERVICE);
                InputMethodManager imm = sysService instanceof InputMethodManager ? (InputMethodManager) sysService : null;

                if (token == null || imm == null || !imm.switchToNextInputMethod(token, false)) {
                    if (imm != null) {
                        imm.showInputMethodPicker();
                    }
                }
                break;
            case 4: // 输入逗号
                InputConnection conn3 = service.getCurrentInputConnection();
                if (conn3 != null) {
                    conn3.commitText("，", 1);
                }
                break;
            case 5: // 输入 @
                InputConnection conn4 = service.getCurrentInputConnection();
                if (conn4 != null) {
                    conn4.commitText("@", 1);
                }
                break;
            case 6: // 取消录音
                if (service.isRecording) {
                    service.stopRecorder();
                    service.setStatus("");
                    service.postState(RecordState.IDLE);
                }
                break;
            case 7: // 听写
                if (!service.busy && !service.isRecording) {
                    service.processMode = ProcessMode.DICTATE;
                    service.onModeSelected();
                }
                break;
            default: // 翻译
                if (!service.busy && !service.isRecording) {
                    service.processMode = ProcessMode.TRANSLATE;
                    service.onModeSelected();
                }
                break;
        }
    }
}
