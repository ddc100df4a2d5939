/*
 * Runs a voice-input keyboard: it builds the keyboard view, records audio into a file, and hands a
 * finished file to a TranscribeTask on a single worker thread, while postJson sends JSON requests
 * with auth, device and request-id headers. UI changes go through postState and setStatus, which
 * only post UiUpdateTask objects to the main-thread handler, so callers need not be on the main
 * thread. isRecording and busy together mark a take in progress, and onStartInputView and abandon
 * check both before resetting to idle. finishRecording passes the current takeId to the task, and
 * abandon increments it, so a value captured earlier no longer matches.
 */
package com.galnovio.damaomaotype

import common.AppContextHelper
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import app.dispatch.UiUpdateTask
import app.ime.ActionClickListener
import app.ime.ApiUtils
import app.ime.AttachStateListener
import app.ime.CommitPlan
import app.ime.CommitStrategy
import app.ime.FieldKey
import app.ime.ImeException
import app.ime.NavBarInsetListener
import app.ime.ProcessMode
import app.ime.RecordState
import app.ime.RecordingTicker
import app.ime.RecordingUiRunnable
import app.ime.RepeatDeleteListener
import app.ime.TranscribeTask
import listener.InsetsListener
import android.graphics.Typeface
import android.inputmethodservice.InputMethodService
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.ExtractedTextRequest
import android.widget.TextView
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.Executors

class GalnovioImeService : InputMethodService() {
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    /**
     * One worker thread, so transcription tasks submitted by finishRecording run one after
     * another; onDestroy stops it with shutdownNow.
     */
    val executor = Executors.newSingleThreadExecutor()

    var titleText: TextView? = null
    var hintText: TextView? = null
    var statusView: View? = null
    @JvmField
    var timerView: TextView? = null
    @JvmField
    var waveView: TextView? = null
    var stopLabel: TextView? = null
    var retryButton: View? = null
    var copyLabel: TextView? = null
    var sendLabel: TextView? = null
    var sendButton: View? = null
    var cancelButton: View? = null
    var modeDictate: TextView? = null
    var modeTranslate: TextView? = null
    var modePolish: TextView? = null
    @JvmField
    var processMode: ProcessMode = ProcessMode.DICTATE

    /**
     * recorder and recordFile are cleared together by both stopRecorder and finishRecording.
     */
    @JvmField
    var recorder: MediaRecorder? = null
    @JvmField
    var recordFile: File? = null
    @JvmField
    var isRecording = false
    @JvmField
    var busy = false
    /**
     * Wall-clock milliseconds; finishRecording subtracts it from System.currentTimeMillis() to get
     * the take length.
     */
    @JvmField
    var startedAt = 0L
    @JvmField
    var tickCount: Int = 0
    /**
     * Incremented only by abandon in this class.
     */
    @JvmField
    var takeId = 0
    @JvmField
    var fieldKey: FieldKey? = null
    /**
     * Selects the 59_000 ms cap in finishRecording and is passed on to TranscribeTask as
     * shortLimit.
     */
    @JvmField
    var isGuest = false
    var rootView: View? = null
    var switchButton: View? = null
    var clearButton: View? = null
    /**
     * Padding in left, top, right, bottom order, taken from the inflated layout; applyPadding
     * always starts from these values, so repeated insets do not accumulate.
     */
    var basePadding: IntArray? = null
    @JvmField
    var pressRunnable: RecordingTicker? = null

    /**
     * ui and ticker are posted on handler; stopRecorder, finishRecording and onDestroy remove
     * both, and abandon removes ui.
     */
    @JvmField
    val ui = RecordingUiRunnable(0, this)

    @JvmField
    val ticker = RecordingTicker(1, this)

    override fun onCreate() {
        super.onCreate()
        // 整窗贴边：内容经 insets 让安全区。
        window?.window?.let { WindowCompat.setDecorFitsSystemWindows(it, false) }
    }

    override fun onCreateInputView(): View {
        val view = layoutInflater.inflate(R.layout.ime_keyboard, null)
        titleText = view.findViewById(R.id.titleText)
        hintText = view.findViewById(R.id.hintText)
        statusView = view.findViewById(R.id.statusView)
        cancelButton = view.findViewById(R.id.cancelButton)
        sendButton = view.findViewById(R.id.sendButton)
        sendLabel = view.findViewById(R.id.sendLabel)
        retryButton = view.findViewById(R.id.retryButton)
        copyLabel = view.findViewById(R.id.copyLabel)
        stopLabel = view.findViewById(R.id.stopLabel)
        timerView = view.findViewById(R.id.timerLabel)
        waveView = view.findViewById(R.id.waveView)
        switchButton = view.findViewById(R.id.switchButton)
        clearButton = view.findViewById(R.id.clearButton)
        modeDictate = view.findViewById(R.id.modeDictate)
        modeTranslate = view.findViewById(R.id.modeTranslate)
        modePolish = view.findViewById(R.id.modePolish)

        // Each ActionClickListener gets its own number plus this service, so a number must stay
        // paired with its view.
        view.findViewById<View>(R.id.pressArea).setOnTouchListener(RepeatDeleteListener(this))
        view.findViewById<View>(R.id.copyButton).setOnClickListener(ActionClickListener(2, this))
        view.findViewById<View>(R.id.backspaceButton).setOnClickListener(ActionClickListener(3, this))
        view.findViewById<View>(R.id.enterButton).setOnClickListener(ActionClickListener(4, this))
        view.findViewById<View>(R.id.spaceButton).setOnClickListener(ActionClickListener(5, this))
        switchButton?.setOnClickListener(ActionClickListener(6, this))
        modeDictate?.setOnClickListener(ActionClickListener(7, this))
        modeTranslate?.setOnClickListener(ActionClickListener(8, this))
        modePolish?.setOnClickListener(ActionClickListener(0, this))
        cancelButton?.setOnClickListener(ActionClickListener(1, this))

        // setStatus and postState only post to the handler, so their updates apply after this
        // method returns the view.
        onModeSelected()
        setStatus("")
        postState(RecordState.IDLE)

        rootView = view
        // Captured before any insets listener is attached, so the base is the layout's own
        // padding.
        basePadding = intArrayOf(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)
        ViewCompat.setOnApplyWindowInsetsListener(view, InsetsListener(22, this))
        view.addOnLayoutChangeListener(NavBarInsetListener(view, this))
        view.addOnAttachStateChangeListener(AttachStateListener())
        // Requests a first insets pass so the bottom padding is set without waiting for a system
        // change.
        ViewCompat.requestApplyInsets(view)
        return view
    }

    override fun onStartInputView(info: EditorInfo?, restarting: Boolean) {
        super.onStartInputView(info, restarting)
        // The candidates strip is never shown; onCreateCandidatesView returns null.
        setCandidatesViewShown(false)
        // The input view is kept across fields, so insets are requested again for each new field.
        rootView?.let { ViewCompat.requestApplyInsets(it) }
        // 只在空闲时重置为 IDLE，不覆盖录音/识别中的状态。
        if (!busy && !isRecording) {
            setStatus("")
            postState(RecordState.IDLE)
        }
    }

    /**
     * 用户切走 / 宿主隐藏键盘时调用：录音或识别进行中则立即中止。
     */
    override fun onFinishInputView(finishingInput: Boolean) {
        // onFinishInputView and onFinishInput both call abandon; the second call returns early
        // because the first cleared isRecording and busy.
        abandon("onFinishInputView finishing=$finishingInput")
        super.onFinishInputView(finishingInput)
    }

    override fun onFinishInput() {
        abandon("onFinishInput")
        super.onFinishInput()
    }

    override fun onCreateCandidatesView(): View? = null

    /**
     * 中止「这轮 take」：递增 takeId、清空 fieldKey，录音中则停止录音器，
     * 并回到空闲状态。
     */
    fun abandon(reason: String) {
        // Makes abandon do nothing when idle, so repeated calls are harmless.
        if (!isRecording && !busy) return
        Log.i("DMM-IME", "abandon take#$takeId: $reason recording=$isRecording busy=$busy")
        // A take abandoned while takeId is 3 leaves it at 4.
        takeId++
        fieldKey = null
        handler.removeCallbacks(ui)
        // When only busy, no recorder is live; the executor task is not cancelled here.
        if (isRecording) stopRecorder()
        // Cleared here directly, so the keyboard can take a new recording even if a transcription
        // is still running.
        busy = false
        postState(RecordState.IDLE)
        setStatus("")
    }

    fun onModeSelected() {
        val tabs = listOf(
            modeDictate to ProcessMode.DICTATE,
            modeTranslate to ProcessMode.TRANSLATE,
            modePolish to ProcessMode.POLISH,
        )
        // Same RGB for every tab: the selected one gets 0xFF alpha and bold, the others 0xB3 alpha
        // and normal weight.
        tabs.forEach { (view, mode) ->
            val selected = processMode == mode
            view?.isSelected = selected
            view?.setTextColor(if (selected) 0xFF191511.toInt() else 0xB3191511.toInt())
            view?.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
        }
    }

    /** 把底部 inset 叠加到 view 的基础 padding 上（负值按 0 计）。 */
    fun applyPadding(view: View, effective: Int) {
        // Returns with no change until onCreateInputView has stored basePadding.
        val base = basePadding ?: return
        // With base bottom 24 and effective 48 the bottom becomes 72; with effective -10 it stays
        // 24.
        val bottom = base[3] + effective.coerceAtLeast(0)
        // Skipping setPadding when nothing changed avoids requesting another layout.
        if (view.paddingLeft != base[0] || view.paddingTop != base[1]
            || view.paddingRight != base[2] || view.paddingBottom != bottom
        ) view.setPadding(base[0], base[1], base[2], bottom)
    }

    fun postState(state: RecordState) {
        handler.post(UiUpdateTask(16, state, this))
    }

    fun setStatus(text: String) {
        handler.post(UiUpdateTask(17, this, text))
    }

    fun stopRecorder() {
        // Cleared first, so a later finishRecording call returns at its guard.
        isRecording = false
        handler.removeCallbacks(ticker)
        handler.removeCallbacks(ui)
        try {
            recorder?.let {
                // The inner catch lets reset and release still run when stop throws; the outer
                // catch covers those two.
                try {
                    it.stop()
                } catch (_: Exception) {
                    // ignored: stop may throw if recorder not started
                }
                it.reset()
                it.release()
            }
        } catch (_: Exception) {
            // ignored: release may throw if recorder in bad state
        }
        // Reached even after exceptions; the file is deleted, so this path discards the audio.
        recorder = null
        recordFile?.delete()
        recordFile = null
    }

    /**
     * 结束录音：时长按上限截断；过短或文件无效时丢弃并提示，
     * 否则进入识别中状态并把录音文件交给后台转写。
     * [reachedLimit] 为 true 表示因到达时长上限而结束。
     */
    fun finishRecording(reachedLimit: Boolean) {
        // Guards against a second call after the take has already ended.
        if (!isRecording) return
        isRecording = false
        handler.removeCallbacks(ticker)
        handler.removeCallbacks(ui)
        // Measured length is capped at the limit. For a guest, a 61_000 ms take becomes
        // 59_000; otherwise a 125_000 ms take becomes 120_000.
        var elapsed = System.currentTimeMillis() - startedAt
        val shortLimit = isGuest
        val limit = if (shortLimit) 59_000L else 120_000L
        if (elapsed > limit) elapsed = limit
        // Captured before the slow recorder calls, so the task is tied to the take that was live
        // when recording stopped.
        val take = takeId
        try {
            recorder?.let {
                try {
                    it.stop()
                } catch (_: Exception) {
                    // ignored: stop may throw if recorder not started
                }
                it.reset()
                it.release()
            }
        } catch (_: Exception) {
            // ignored: release may throw if recorder in bad state
        }
        recorder = null
        // The file is detached from the field, so a later stopRecorder cannot delete it while it
        // is handed off.
        val file = recordFile
        recordFile = null
        // A 900 ms take is deleted here and the keyboard returns to idle with a too-short notice.
        if (elapsed < 1200L) {
            file?.delete()
            postState(RecordState.IDLE)
            setStatus("说太短了 · 请至少说 1–2 秒")
            return
        }
        // A file under 4096 bytes, such as one of 3000 bytes, falls through to the
        // invalid-recording branch.
        if (file != null && file.exists() && file.length() >= 4096L) {
            // busy stays true until abandon or later code clears it, so onStartInputView will not
            // reset the status meanwhile.
            busy = true
            postState(RecordState.BUSY)
            setStatus(
                if (!reachedLimit) "识别中…"
                else if (shortLimit) "已到 60 秒 · 识别中…"
                else "已到 2 分钟上限 · 识别中…"
            )
            // By here elapsed is already between 1200 and the cap, so a 45_000 ms take stays
            // 45_000.
            elapsed = elapsed.coerceIn(1200L, 120_000L)
            // processMode is read now, so switching tabs during transcription does not change this
            // take.
            executor.execute(TranscribeTask(file, this, elapsed, shortLimit, processMode, take))
            return
        }
        file?.delete()
        postState(RecordState.IDLE)
        setStatus("录音无效 · 请靠近麦克风再说一遍")
    }

    /** 从当前焦点输入框的 EditorInfo 生成上下文键：packageName + (fieldId, fieldName)。
     *  EditorInfo 或 InputConnection 为 null 时返回 null。
     */
    fun currentFieldKey(): FieldKey? {
        val ei = currentInputEditorInfo
        // The connection is only checked for presence; without one no key is produced.
        if (ei == null || currentInputConnection == null) return null
        // A missing package or field name becomes an empty string, so two unnamed fields in one
        // package differ only by fieldId.
        return FieldKey(ei.fieldId, ei.packageName ?: "", ei.fieldName ?: "")
    }

    /** 退格：有选区时清空选区；否则删除光标前一个字符（代理对按 2 个 char 计），
     *  读不到前文时发送 DEL 键，前文为空时不做任何事。 */
    fun commitDeletion() {
        val ic = currentInputConnection ?: return
        // Each read is wrapped so a failing connection yields null and the plan falls to a later
        // branch.
        val et = run { try { ic.getExtractedText(ExtractedTextRequest(), 0) } catch (_: Exception) { null } }
        val selectedText = run { try { ic.getSelectedText(0) } catch (_: Exception) { null } }
        val before = run { try { ic.getTextBeforeCursor(2, 0) } catch (_: Exception) { null } }
        // Text before the cursor "ab" gives 1, "a" gives 1, and a high surrogate followed by a low
        // surrogate gives 2, so a supplementary character is removed whole.
        val lastCodePointLength = if (before == null) 0
        else if (before.isEmpty()) 0
        else if (before.length >= 2) { val a = before[before.length-2]; val b = before[before.length-1];
            if (Character.isHighSurrogate(a) && Character.isLowSurrogate(b)) 2 else 1 }
        else 1
        val selStart = et?.selectionStart ?: -1
        val selEnd = et?.selectionEnd ?: -1
        // Order matters: an extracted selection of 3..7 gives CLEAR_SELECTION whatever the
        // preceding text is; only with no selection does the preceding text decide.
        val plan: CommitPlan = if (selStart >= 0 && selEnd >= 0 && selStart != selEnd) CommitPlan(CommitStrategy.CLEAR_SELECTION)
        else if (selectedText != null && selectedText.isNotEmpty()) CommitPlan(CommitStrategy.CLEAR_SELECTION)
        else if (before == null) CommitPlan(CommitStrategy.SEND_KEY_DEL)
        else if (before.isEmpty()) CommitPlan(CommitStrategy.NOOP)
        else CommitPlan(CommitStrategy.DELETE_SURROUNDING, lastCodePointLength)
        when (plan.strategy) {
            // Committing empty text replaces the selected range.
            CommitStrategy.CLEAR_SELECTION -> { ic.commitText("", 1) }
            CommitStrategy.DELETE_SURROUNDING -> {
                ic.deleteSurroundingText(plan.beforeChars, 0)
            }
            CommitStrategy.SEND_KEY_DEL -> {
                // Used when the text before the cursor could not be read, so the app handles the
                // key itself.
                ic.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                ic.sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
            }
            CommitStrategy.NOOP -> Unit
        }
    }

    /** 识别/润色请求：有 token 时带 Authorization；无 token 且 allowGuest=false 时
     *  抛 401 AUTH-REQUIRED。X-Request-ID 使用校验过的 UUID。
     *  非 2xx 时抛 ImeException，request id 依次取响应体、响应头、本地生成值。
     */
    @Throws(IOException::class, JSONException::class)
    fun postJson(path: String, body: JSONObject, allowGuest: Boolean): JSONObject {
        val storedToken = AppContextHelper.storedToken(this)
        val authHeader = ApiUtils.authorizationHeader(storedToken)
        // Checked before any preferences or network access, so a refused call has no side effects.
        if (authHeader == null && !allowGuest) {
            throw ImeException(401, "AUTH-REQUIRED", "未登录", "")
        }
        // 设备标识：复用主 app Flutter SharedPreferences 里已有的 guest_device_id；
        //  格式无效则生成 UUID 并写回。
        val guestDeviceId: String? = try {
            val prefs = applicationContext.getSharedPreferences(
                "FlutterSharedPreferences", MODE_PRIVATE)
            val existing = prefs.getString("flutter.dmm_guest_device_id_v1", null)
                ?.trim().orEmpty()
            // A stored id that matches is reused after trimming.
            if (ApiUtils.longIdPattern.matches(existing)) {
                existing
            } else {
                val fresh = UUID.randomUUID().toString()
                // Inside the try, a failed check throws IllegalStateException into the catch
                // below, so the device header is omitted.
                check(ApiUtils.shortIdPattern.matches(fresh)) { "generated request id rejected" }
                // 以 flutter. 前缀写回主 app 的 SharedPreferences，后续复用同一 id。
                prefs.edit().putString("flutter.dmm_guest_device_id_v1", fresh).apply()
                fresh
            }
        } catch (_: Exception) {
            // 读取失败时不发送 X-Device-Id。
            null
        }
        val reqId = UUID.randomUUID().toString()
        // This check is outside any catch, so a failed match throws IllegalStateException to the
        // caller.
        check(ApiUtils.shortIdPattern.matches(reqId)) { "generated request id rejected" }
        val url = URL(path)
        val connection = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 20_000
            // Connect waits up to 20 s; reading the response waits up to 90 s.
            readTimeout = 90_000
            doOutput = true
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            setRequestProperty("Accept", "application/json")
            authHeader?.let { setRequestProperty("Authorization", it) }
            guestDeviceId?.let { setRequestProperty("X-Device-Id", it) }
            setRequestProperty("X-Request-ID", reqId)
            // 上报 IME 自身版本；读取失败时回退为 unknown。
            val (appVer, osVer) = try {
                val pi = packageManager.getPackageInfo(packageName, 0)
                val vc = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    pi.longVersionCode else @Suppress("DEPRECATION") pi.versionCode.toLong()
                ApiUtils.formatVersion(pi.versionName, vc) to "android"
            } catch (_: Exception) { "unknown" to "android" }
            setRequestProperty("X-App-Version", appVer)
            setRequestProperty("X-App-Platform", osVer)
        }
        // Closing the writer closes the output stream, which completes the request body before
        // responseCode is read.
        OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { w -> w.write(body.toString()) }
        val statusCode = connection.responseCode
        // Holds the X-Request-ID response header, trimmed, or empty when the header is absent.
        val bodyRequestId = connection.getHeaderField("X-Request-ID")?.trim().orEmpty()
        // HttpURLConnection returns a null errorStream when an error response has no body. The
        // text is then empty, and the status alone maps the ImeException below.
        val stream = if (statusCode in 200..299) connection.inputStream else connection.errorStream
        val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
        // A 2xx body that is not valid JSON throws JSONException to the caller.
        if (statusCode in 200..299) return JSONObject(text)
        // detail is kept only when it is a JSON string; any other value or an unparsable body
        // gives empty strings.
        val parsed = try {
            val root = JSONObject(text)
            root.optString("code") to (
                root.opt("detail").let { if (it is String) it else "" }
                )
        } catch (_: Exception) {
            "" to ""
        }
        val bodyReqId = try {
            val root = JSONObject(text)
            root.optString("request_id").let {
                if (ApiUtils.shortIdPattern.matches(it)) it else null
            }
        } catch (_: Exception) { null }
        // If the body's request_id fails the pattern but the header matches, the header is used;
        // if neither matches, the locally generated reqId is used.
        val resolvedReqId = bodyReqId
            ?: bodyRequestId.takeIf { ApiUtils.shortIdPattern.matches(it) }
            ?: reqId
        throw ImeException(statusCode, parsed.first, parsed.second, resolvedReqId)
    }

    override fun onDestroy() {
        handler.removeCallbacks(ticker)
        handler.removeCallbacks(ui)
        // stopRecorder deletes any unfinished recording file; shutdownNow interrupts a running
        // task and drops queued ones.
        stopRecorder()
        executor.shutdownNow()
        super.onDestroy()
    }
}
