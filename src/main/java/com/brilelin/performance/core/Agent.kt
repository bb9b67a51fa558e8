package com.brilelin.performance.core

/** A Council member; CouncilEngine picks the review branch from key. */
data class Agent(val key: String, val name: String, val role: String)
