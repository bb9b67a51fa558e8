/*
 * Schedules and cancels one wake-up alarm that broadcasts to RestTimerReceiver when a rest period
 * ends, passing sound and vibrate flags as extras. Both methods build the same PendingIntent, so
 * cancel also removes any alarm that schedule set.
 */
package com.brilelin.performance.core

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock

object RestTimerScheduler {
    /**
     * One fixed request code gives every intent built here the same identity.
     */
    private const val REQUEST_CODE = 2101

    private fun pending(context: Context, sound: Boolean = true, vibrate: Boolean = true): PendingIntent {
        val intent = Intent(context, RestTimerReceiver::class.java)
            .putExtra("sound", sound)
            .putExtra("vibrate", vibrate)
        return PendingIntent.getBroadcast(
            context,
            REQUEST_CODE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    fun schedule(context: Context, remainingMs: Long, sound: Boolean, vibrate: Boolean) {
        cancel(context)
        // Zero or negative time only clears the old alarm.
        if (remainingMs <= 0) return
        val alarmManager = context.getSystemService(AlarmManager::class.java)
        // Failures are swallowed, so no alarm is set.
        runCatching {
            // Elapsed-realtime time ignores wall-clock changes.
            alarmManager?.setAndAllowWhileIdle(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + remainingMs,
                pending(context, sound, vibrate),
            )
        }
    }

    fun cancel(context: Context) {
        runCatching {
            // Extras do not affect PendingIntent matching, so the defaults still cancel.
            context.getSystemService(AlarmManager::class.java)?.cancel(pending(context))
        }
    }
}
