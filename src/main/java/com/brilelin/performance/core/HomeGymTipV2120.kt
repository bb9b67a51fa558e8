/*
 * Holds one tip's id, title, summary and detail, plus its source organisation, URL and evidence
 * label.
 */
package com.brilelin.performance.core

data class HomeGymTipV2120(
    val id: String,
    val title: String,
    val summary: String,
    val detail: String,
    val sourceOrg: String,
    val sourceUrl: String,
    val evidenceLabel: String,
    val source: String,
)
