/*
 * Foreground service that covers microphone use during recording by posting an ongoing,
 * low-importance notification. Each start creates the channel, builds the notification from the
 * optional title and text extras, and promotes the service with the microphone type.
 */
package com.galnovio.damaomaotype

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import app.compat.NotificationHelper

/** 录音时的前台服务：通知显示 intent 里可选的 title 与 text。 */
class MicForegroundService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Creating a channel that already exists only updates its name, so repeating this on every
        // start changes nothing else.
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "麦克风", NotificationManager.IMPORTANCE_LOW))
        val builder = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_btn_speak_now)
            .setContentTitle(intent?.getStringExtra("title") ?: "大猫猫正在使用麦克风")
            .setContentText(intent?.getStringExtra("text") ?: "录音进行中")
            .setOngoing(true)
        NotificationHelper.allowSystemContextualActions(builder)
        NotificationHelper.clearBubbleMetadata(builder)
        startForeground(NOTIFICATION_ID, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
        // START_NOT_STICKY: if the process is killed, the system does not restart the service with
        // a null intent.
        return START_NOT_STICKY
    }

    companion object {
        const val CHANNEL_ID = "mic"
        const val NOTIFICATION_ID = 1
    }
}
