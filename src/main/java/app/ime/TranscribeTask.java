package app.ime;

import android.os.Handler;
import android.util.Base64;

import com.galnovio.damaomaotype.GalnovioImeService;

import common.AppContextHelper;

import java.io.File;

import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * 语音在线转换的后台任务。
 * 读取录音文件并删除，把音频以 base64 编码随请求发给语音识别接口拿到文字结果；
 * requireLogin 为 false 时，翻译模式再调用翻译接口，其余模式调用润色接口。
 * 最后回到主线程，交由 {@link CommitTextTask} 写入输入框，或发出相应的状态提示。
 */
public final class TranscribeTask implements Runnable {

    public final File audioFile;
    public final GalnovioImeService service;
    public final long durationMs;
    public final boolean requireLogin;
    public final ProcessMode mode;
    public final int takeId;

    public TranscribeTask(File audioFile, GalnovioImeService service, long durationMs, boolean requireLogin,
                   ProcessMode mode, int takeId) {
        this.audioFile = audioFile;
        this.service = service;
        this.durationMs = durationMs;
        this.requireLogin = requireLogin;
        this.mode = mode;
        this.takeId = takeId;
    }

    @Override
    public final void run() {
        Handler handler = service.handler;
        String errorMessage;
        try {
            byte[] audioBytes = kotlin.io.FilesKt.readBytes(audioFile);
            audioFile.delete();
            String base64String = Base64.encodeToString(audioBytes, Base64.NO_WRAP);
            JSONObject requestBody = new JSONObject()
                    .put("language", "zh-CN")
                    .put("mime_type", "audio/mp4")
                    .put("duration_ms", durationMs)
                    .put("audio_base64", base64String);
            String url = AppContextHelper.apiBaseUrl(service) + "/v1/dictation/transcribe";
            JSONObject transcribeResult = service.postJson(url, requestBody, requireLogin);
            JSONObject quotaJson = transcribeResult.optJSONObject("guest_quota");
            String quotaDesc = null;
            Integer remaining = quotaJson != null ? quotaJson.optInt("remaining") : null;
            Integer limit = quotaJson != null ? quotaJson.optInt("limit") : null;
            if (remaining != null && limit != null && limit > 0) {
                quotaDesc = "未登录 · 今日还可口述 " + remaining + "/" + limit + " 次";
            }
            String rawText = transcribeResult.optString("raw_text", "");
            String rawTextResult = StringsKt.trim(rawText).toString();
            boolean valid = false;
            if (rawTextResult != null) {
                rawTextResult = StringsKt.trim(rawTextResult).toString();
            }
            if (rawTextResult == null) {
                rawTextResult = "";
            }
            // 至少含一个字母、数字或汉字才算识别出内容
            if (rawTextResult.length() > 0) {
                int index = 0;
                while (index < rawTextResult.length()) {
                    char charAt = rawTextResult.charAt(index);
                    if (Character.isLetterOrDigit(charAt)) {
                        valid = true;
                        break;
                    }
                    if (Character.UnicodeScript.of(charAt) == Character.UnicodeScript.HAN) {
                        valid = true;
                        break;
                    }
                    index++;
                }
            }
            if (!valid) {
                handler.post(new hints.ErrorRunnable(takeId, service));
                return;
            }
            if (!requireLogin) {
                if (mode == ProcessMode.TRANSLATE) {
                    JSONObject translateRequest = new JSONObject()
                            .put("text", rawTextResult)
                            .put("source_lang", "zh")
                            .put("target_lang", "en")
                            .put("polish_first", false);
                    JSONObject translateResult = service.postJson(AppContextHelper.apiBaseUrl(service) + "/v1/translate", translateRequest, false);
                    String translated = translateResult.optString("translated", "");
                    rawTextResult = StringsKt.trim(translated).toString();
                } else {
                    JSONObject polishRequest = new JSONObject()
                            .put("text", rawTextResult)
                            .put("mode", "dictation");
                    JSONObject polishResult = service.postJson(AppContextHelper.apiBaseUrl(service) + "/v1/polish", polishRequest, false);
                    String polished = polishResult.optString("polished", rawTextResult);
                    rawTextResult = StringsKt.isBlank(polished) ? rawTextResult : polished;
                }
            }
            if (rawTextResult.length() == 0) {
                handler.post(new runners.StatusRunnable(takeId, service, mode, 2));
                return;
            }
            handler.post(new CommitTextTask(takeId, service, rawTextResult, requireLogin, quotaDesc));
            return;
        } catch (Exception e) {
            if (e instanceof ImeException) {
                ImeException ime = (ImeException) e;
                errorMessage = ApiUtils.errorMessageFor(ime.httpStatus, ime.errorCode, ime.detail);
            } else {
                errorMessage = ApiUtils.errorMessageFor(0, null, e.getMessage());
            }
        }
        handler.post(new runners.StatusRunnable(takeId, service, errorMessage, 3));
    }
}
