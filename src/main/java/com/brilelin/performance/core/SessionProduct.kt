/*
 * Immutable product record; the price is kept as text beside its currency, not as a number.
 */
package com.brilelin.performance.core

data class SessionProduct(
    val id: String,
    val title: String,
    val duration: Int,
    val currency: String,
    val price: String,
    val location: String,
    val description: String
)
