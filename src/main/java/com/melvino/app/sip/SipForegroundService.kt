/*
 * Runs as a foreground service: each start command creates a low-importance notification channel,
 * builds an ongoing notification and promotes the service with it, typed as a phone-call service
 * on Android 10 and later. The companion's start goes through ContextCompat.startForegroundService
 * and stop ends the service with stopService; the service never binds.
 */
package com.melvino.app.sip

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.melvino.app.R

/**
 * Keeps the app in the foreground with an ongoing notification while signed in, so the SIP
 * account stays reachable for incoming calls.
 */
class SipForegroundService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists only updates it, so repeating this on every
        // start is allowed.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.sip_channel_name), NotificationManager.IMPORTANCE_LOW),
        )
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.sym_action_call)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.sip_service_text))
            .setOngoing(true)
            .build()
        // The startForeground overload that takes a service type exists only from API 29 (Q).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY
    }

    companion object {
        private const val CHANNEL_ID = "sip"
        private const val NOTIFICATION_ID = 1

        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, SipForegroundService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, SipForegroundService::class.java))
        }
    }
}
