/*
 * Registers three method channels on the Flutter engine when the activity is created and handles
 * WeCom sign-in on the auth channel. The IME and device channels share ImeMethodChannelHandler,
 * told apart by its second argument, 0 or 1. Sign-in parks the Flutter result in WeComSupport so
 * that WxResponseHandler can answer it once the WeCom reply arrives.
 */
package com.galnovio.damaomaotype

import android.app.Activity
import android.os.Bundle
import app.ime.ImeMethodChannelHandler
import app.ime.WeComSupport
import app.ime.WxResponseHandler
import com.tencent.wework.api.WWAPIFactory
import com.tencent.wework.api.model.WWAuthMessage
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** 主 app 的入口：在 Flutter 引擎上注册键盘、设备和企业微信登录三个方法通道。 */
class MainActivity : Activity() {
    @JvmField
    val micPermissionRequestCode = 1001
    val flutterEngine = FlutterEngine()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine.setMethodCallHandler(IME_CHANNEL, ImeMethodChannelHandler(this, 0))
        flutterEngine.setMethodCallHandler(DEVICE_CHANNEL, ImeMethodChannelHandler(this, 1))
        // Only signInWithWeCom is handled here. Any other method answers notImplemented, so the
        // Dart call fails instead of waiting for a reply.
        flutterEngine.setMethodCallHandler(AUTH_CHANNEL, MethodChannel.MethodCallHandler { call, result ->
            if (call.method == "signInWithWeCom") signInWithWeCom(call, result) else result.notImplemented()
        })
    }

    /** 未安装企业微信时报错；否则记下 result，由 WxResponseHandler 收到的应答回复它。 */
    fun signInWithWeCom(call: MethodCall, result: MethodChannel.Result) {
        if (!WeComSupport.isWeComInstalled(this)) {
            result.error("WECOM_NOT_INSTALLED", "未安装企业微信", null)
            return
        }
        // The API object is created on first use and kept in WeComSupport.api for later sign-ins.
        val api = WeComSupport.api ?: WWAPIFactory.createWWAPI(this).also { WeComSupport.api = it }
        WeComSupport.pendingResult = result
        val req = WWAuthMessage.Req()
        // The state argument is passed through unchanged, and it is null when Flutter sent none.
        req.state = call.argument<String>("state")
        api.sendMessage(req, WxResponseHandler())
    }

    companion object {
        const val IME_CHANNEL = "damaomaotype/ime"
        const val DEVICE_CHANNEL = "damaomaotype/device"
        const val AUTH_CHANNEL = "damaomaotype/auth"
    }
}
