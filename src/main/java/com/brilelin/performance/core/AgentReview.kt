package com.brilelin.performance.core

/** One agent's verdict on a run, as CouncilEngine.review builds it. */
data class AgentReview(val agent: Agent, val score: Int, val status: String, val observations: List<String>, val actions: List<String>)
