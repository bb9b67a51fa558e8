/*
 * Holds what a provider returns for one exercise. Each field defaults to empty or null, so a
 * partial result needs only the fields that are known.
 */
package com.brilelin.performance.core

data class ExerciseMedia(
    val providerId: String = "",
    val name: String = "",
    val aliases: List<String> = emptyList(),
    val imageUrl: String? = null,
    val additionalImages: List<String> = emptyList(),
    val instructions: String = "",
    val muscles: List<String> = emptyList(),
    val equipment: List<String> = emptyList(),
    val videoUrl: String? = null,
    val attribution: MediaAttribution? = null,
    val providerPageUrl: String? = null
)
