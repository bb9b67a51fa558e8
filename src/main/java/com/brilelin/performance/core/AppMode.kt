package com.brilelin.performance.core

/** Which app is running: the trainer's or the client's. Each has its own start and its own store. */
enum class AppMode { TRAINER, CLIENT }
