/*
 * Gives a fixed web address for browsing an exercise database.
 */
package com.brilelin.performance.core

import android.net.Uri

object ExerciseReferenceLinks {
    fun exerciseDatabase(): Uri = Uri.parse("https://wger.de/en-gb/exercise/overview/")
}
