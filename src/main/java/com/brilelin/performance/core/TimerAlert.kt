/*
 * Plays an alarm-stream beep, a vibration pattern, or both. Each is wrapped in runCatching, so a
 * failure in one still lets the other run.
 */
package com.brilelin.performance.core

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator

object TimerAlert {
    fun fire(context: Context, sound: Boolean, vibrate: Boolean) {
        if (sound) {
            runCatching {
                val tg = ToneGenerator(AudioManager.STREAM_ALARM, 90)
                tg.startTone(ToneGenerator.TONE_PROP_BEEP2, 900)
                // Releases the generator 200 ms after the 900 ms tone ends, on the main looper.
                Handler(context.mainLooper).postDelayed({ tg.release() }, 1100)
            }
        }
        if (vibrate) {
            runCatching {
                val vibrator = context.getSystemService(Vibrator::class.java)
                val pattern = longArrayOf(0, 180, 90, 300)
                // The -1 index plays the pattern once without repeating.
                vibrator?.vibrate(VibrationEffect.createWaveform(pattern, -1))
            }
        }
    }
}
