/*
 * Bundles the Council's verdict, summary text, priorities, mean score and per-agent reviews.
 */
package com.brilelin.performance.core

data class CouncilResult(
    val decision: String,
    val summary: String,
    val priorities: List<String>,
    val averageScore: Int,
    val reviews: List<AgentReview>
)
