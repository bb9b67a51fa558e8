/*
 * Media credit record in which only provider is required and every other field defaults empty.
 */
package com.brilelin.performance.core

data class MediaAttribution(
    val provider: String,
    val license: String = "",
    val title: String = "",
    val author: String = "",
    val authorUrl: String = "",
    val sourceUrl: String = "",
)
