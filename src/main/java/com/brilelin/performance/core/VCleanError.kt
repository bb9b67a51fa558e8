package com.brilelin.performance.core

/** A short message for the user: the exception's own message, or its class name when it has none. */
fun Throwable.vCleanError(): String = message?.lineSequence()?.firstOrNull()?.take(200)?.takeIf { it.isNotBlank() } ?: javaClass.simpleName

@JvmName("vCleanErrorOf")
fun vCleanError(e: Throwable): String = e.vCleanError()
