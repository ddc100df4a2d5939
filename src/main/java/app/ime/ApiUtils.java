/*
 * Static helpers for backend calls: a version string with a build suffix, an optional Bearer
 * Authorization value, a mapping from backend error codes and HTTP statuses to Chinese user
 * prompts, and two anchored identifier patterns. No state is kept. errorMessageFor tries the error
 * code first, then the HTTP status, then keywords in the message.
 */
package app.ime;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.util.Locale;

public abstract class ApiUtils {

    /**
     * Trims the version, uses 0.0.0 when it is null or blank, cuts it to 24 characters, then
     * appends + and the build number; for example (" 1.2.3 ", 45) gives 1.2.3+45.
     */
    public static String formatVersion(String version, long buildNumber) {
        String trimmed = version != null ? StringsKt.trim(version).toString() : null;
        if (trimmed == null) {
            trimmed = "";
        }
        if (trimmed.length() == 0) {
            trimmed = "0.0.0";
        }
        if (trimmed.length() > 24) {
            trimmed = trimmed.substring(0, 24);
        }
        return trimmed + "+" + buildNumber;
    }

    /** 返回完整的 Authorization 头值（"Bearer xxx"），空或占位 token 返回 null。 */
    public static String authorizationHeader(String token) {
        String t = token != null ? StringsKt.trim(token).toString() : null;
        if (t == null) {
            t = "";
        }
        // The check runs after trimming, so " demo-token " also yields null and no header.
        if (t.length() == 0 || t.equals("demo-token")) {
            return null;
        }
        return "Bearer " + t;
    }

    /** 后端错误码与 HTTP 状态到中文提示的映射。 */
    public static String errorMessageFor(int httpStatus, String code, String message) {
        // A known code wins over the HTTP status; an unknown or null code falls through to the
        // status checks.
        if (code != null) {
            switch (code) {
                case "AUTH-REQUIRED":
                case "AUTH-INVALID":
                    return "请先打开大猫猫登录";
                case "RATE-USER-DAILY":
                    return "今天用量已满，请明天再试";
                case "RATE-USER":
                case "RATE-IP":
                    return "请求过于频繁，请稍后再试";
                case "GUEST-QUOTA-EXCEEDED":
                    return "未登录今日 5 次已用完 · 打开大猫猫登录后继续";
                case "GUEST-DURATION":
                    return "未登录单次最长 60 秒 · 请说短一点或登录";
                case "VALIDATION-AUDIO":
                case "ASR-UNPROCESSABLE":
                    return "录音过短或无法识别，请说长一点再试";
                case "CLIENT-OUTDATED":
                    return "这个版本已停止服务，请打开大猫猫更新";
                case "BUDGET-EXCEEDED":
                    return "服务繁忙，请稍后再试";
                case "BUDGET-UNAVAILABLE":
                case "LLM-UNAVAILABLE":
                case "ASR-UNAVAILABLE":
                case "LLM-BUSY-502":
                case "ASR-BUSY-502":
                    return "服务繁忙，请稍后再试";
            }
        }
        String safeMessage = message != null ? message : "";
        if (httpStatus == 401) {
            return "请先打开大猫猫登录";
        }
        if (httpStatus == 429) {
            // A 429 whose message mentions daily usage or tomorrow gets the daily-quota prompt;
            // any other 429 gets the too-frequent prompt.
            if (StringsKt.contains(safeMessage, "用量", false) || StringsKt.contains(safeMessage, "明天", false)) {
                return "今天用量已满，请明天再试";
            }
            return "请求过于频繁，请稍后再试";
        }
        if (httpStatus == 400 || httpStatus == 422) {
            return "录音过短或无法识别，请说长一点再试";
        }
        if (httpStatus == 502 || httpStatus == 503) {
            return "服务繁忙，请稍后再试";
        }
        // Locale.ROOT keeps the keyword match independent of the device locale; "Read Timed Out"
        // gives the timeout prompt, "Failed to connect" the network prompt, anything else the
        // generic retry prompt.
        String msg = safeMessage.toLowerCase(Locale.ROOT);
        if (!StringsKt.contains(msg, "timeout", false)) {
            if (!StringsKt.contains(msg, "timed out", false)) {
                if (!StringsKt.contains(msg, "unable to resolve", false)) {
                    if (!StringsKt.contains(msg, "failed to connect", false)) {
                        if (!StringsKt.contains(msg, "network", false)) {
                            return "识别失败，请重试";
                        }
                    }
                    return "网络异常，请检查网络后重试";
                }
                return "网络异常，请检查网络后重试";
            }
        }
        return "网络超时，请检查网络后重试";
    }

    /**
     * Matches a whole string of 8 to 64 letters, digits, dots, underscores or hyphens.
     */
    public static final Regex shortIdPattern = new Regex("^[A-Za-z0-9._-]{8,64}$");

    /**
     * Uses the same characters as shortIdPattern but needs at least 16 of them.
     */
    public static final Regex longIdPattern = new Regex("^[A-Za-z0-9._-]{16,64}$");
}
