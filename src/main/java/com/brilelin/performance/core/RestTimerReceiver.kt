package com.brilelin.performance.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Target of the rest-timer alarm armed by RestTimerScheduler: plays the alert with the sound and
 * vibration settings carried in the intent extras.
 */
class RestTimerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        TimerAlert.fire(context, intent.getBooleanExtra("sound", true), intent.getBooleanExtra("vibrate", true))
    }
}
