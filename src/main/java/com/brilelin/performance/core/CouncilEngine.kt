/*
 * Scores a logged workout run and turns it into a Council verdict. analyze derives completion,
 * average RIR, PR count, skips and notes from the run and from the store's pre-session baselines,
 * then builds a base score. It then asks each supplied agent for a review that starts from that
 * base. The mean of the reviews replaces the base score and, together with completion and RIR,
 * picks GO, MODIFY or HOLD, a fixed summary text and up to four priorities. review keeps no state
 * between calls, and doneCount feeds its data-agent message.
 */
package com.brilelin.performance.core

import kotlin.math.roundToInt

object CouncilEngine {
    /** The Council members that review a run; each key has its own branch in review. */
    val agents = listOf(
        Agent("nick", "Nick", "Head coach: session decision"),
        Agent("tony", "Tony", "Performance data"),
        Agent("atlas", "Atlas", "Strength progression"),
        Agent("thor", "Thor", "Intensity and effort"),
        Agent("jasmine", "Jasmine", "Workout flow"),
        Agent("steve", "Steve", "Programming structure"),
        Agent("sam", "Sam", "Client communication"),
        Agent("karen", "Karen", "Evidence check"),
        Agent("bruce", "Bruce", "Injury prevention"),
        Agent("clint", "Clint", "Athletic transfer"),
        Agent("john", "John", "Set quality"),
        Agent("mark", "Mark", "Notes and joint health"),
        Agent("shudira", "Shudira", "Time and recovery"),
        Agent("jean", "Jean", "Synthesis")
    )

    /**
     * Passing an empty agents list keeps the base score as the final score and returns no reviews.
     */
    fun analyze(run: WorkoutRun, agents: List<Agent>, store: LocalStore): CouncilResult {
        val allSets = run.exercises.flatMap { it.sets }
        val done = allSets.filter { it.done }
        val totalSets = allSets.size
        val skipped = run.exercises.count { it.skipped }
        // A run with no sets counts as 0% complete rather than dividing by zero; skips are counted
        // per exercise, not per set.
        val completion = if (totalSets == 0) 0.0 else done.size.toDouble() / totalSets.toDouble()
        val volume = run.totalVolume()
        // Only completed sets feed the RIR mean; with none, average() yields NaN, which falls back
        // to 0.0, so such a run can never reach GO.
        val rir = done.map { it.rir }.average().takeIf { !it.isNaN() } ?: 0.0
        // An exercise counts once if its weight, rep or estimated 1RM figure beats the store's
        // baseline taken before run.startedAt; exercises without a baseline never count.
        val prs = run.exercises.count { ex ->
            val base = store.sessionBaseline(ex.exercise.name, run.startedAt) ?: return@count false
            val now = statsFor(ex.sets)
            // Small margins on the two decimal comparisons stop rounding noise from registering as
            // a PR, while reps compare strictly.
            now.weightPr > base.weightPr + 0.0001 || now.repPr > base.repPr || now.estimated1Rm > base.estimated1Rm + 0.01
        }
        // Counts exercises with a non-blank note, plus one for a non-blank session note.
        val hasNotes = run.exercises.count { it.note.isNotBlank() } + if (run.sessionNote.isNotBlank()) 1 else 0
        // Completion is worth up to 45 points, RIR within 1–4 gives 25 (else 15), no skips gives
        // 15 (else 10), any notes give 10 (else 5) and positive volume gives 5. Example: 80% done,
        // RIR 2, no skips, notes and volume gives 36+25+15+10+5 = 91. The floor of 45 lifts weak
        // runs, whose raw minimum is 30.
        var score = (45 * completion + (if (rir in 1.0..4.0) 25 else 15) + (if (skipped == 0) 15 else 10) + (if (hasNotes > 0) 10 else 5) + (if (volume > 0) 5 else 0)).roundToInt().coerceIn(45, 100)
        val reviews = agents.map { agent -> review(agent, run, score, completion, rir, volume, prs, skipped, hasNotes) }
        // Each agent score equals the base or less after deductions, clamped at 45, so the
        // averaged final score never exceeds the base.
        score = if (reviews.isEmpty()) score else reviews.map { it.score }.average().roundToInt()
        val decision = when {
            // Completion below 55% forces HOLD whatever the score; GO also needs RIR of at least
            // 0.5, and everything else is MODIFY.
            completion < 0.55 -> "HOLD"
            score >= 72 && rir >= 0.5 -> "GO"
            else -> "MODIFY"
        }
        val summary = when(decision) {
            "GO" -> "Solid session. The Council sees enough quality work to progress, while keeping technique and recovery ahead of ego loading."
            "MODIFY" -> "Useful work, but the next session should be adjusted from today’s execution, fatigue and set quality rather than simply adding load."
            else -> "The session was too incomplete or too compromised to justify normal progression. Recover, resolve the limiting factor, then rebuild."
        }
        // Up to five priorities can be added; take(4) drops the generic last one only when all
        // four conditional ones fire.
        val priorities = mutableListOf<String>()
        if (prs > 0) priorities += "Protect the $prs new PR signal${if (prs==1) "" else "s"}: progress only where execution stayed clean."
        if (rir < 1.0) priorities += "Leave more honest reps in reserve on the next exposure."
        if (skipped > 0) priorities += "Review why $skipped exercise(s) were skipped before repeating the plan."
        if (hasNotes == 0) priorities += "Log exercise notes so the next prescription has better context."
        priorities += "Start each exercise from the last recorded numbers, then earn increases set by set."
        return CouncilResult(decision, summary, priorities.take(4), score, reviews)
    }

    /**
     * Every agent starts from the base score; only thor, bruce and john can lower it, and the
     * result is then clamped and labelled.
     */
    private fun review(agent: Agent, run: WorkoutRun, base: Int, completion: Double, rir: Double, volume: Double, prs: Int, skipped: Int, notes: Int): AgentReview {
        val observations = mutableListOf<String>()
        val actions = mutableListOf<String>()
        var score = base
        // The first three observations are shared by all agents; volume prints with no decimals.
        observations += "Completed ${(100 * completion).roundToInt()}% of planned sets with ${"%.0f".format(volume)} kg logged volume."
        if (prs > 0) observations += "$prs exercise(s) exceeded the pre-workout PR/1RM baseline."
        if (skipped > 0) observations += "$skipped exercise(s) were skipped."
        // Keys are matched lower-cased; tony/atlas and jasmine/steve share branches, and unknown
        // keys get only a generic action.
        when (agent.key.lowercase()) {
            "nick" -> {
                observations += "Session decision balances completion, effort, progression and recovery."
                actions += if (completion > 0.8) "GO forward, but only increase exercises that stayed technically clean." else "MODIFY the next session around what was actually completed."
            }
            "tony", "atlas" -> {
                observations += "The session generated ${doneCount(run)} completed-set data points for future comparison."
                actions += "Use estimated 1RM, weight PR, rep PR and volume trends together—not one number alone."
            }
            "thor" -> {
                observations += "Average logged RIR was ${"%.1f".format(rir)}."
                // Example: a base of 91 with RIR 0.5 drops to 84, which is labelled Strong.
                if (rir < 1.0) { score -= 7; actions += "Pull intensity back slightly; repeated zero-RIR work is not the default progression strategy." } else actions += "Use the last successful set as the next starting load and progress by reps or small load increases."
            }
            "jasmine", "steve" -> {
                observations += if (skipped == 0) "The planned sequence was fully represented." else "The executed session diverged from the plan."
                actions += "Collapse finished blocks and keep only the current/up-next exercise expanded to reduce logging friction."
            }
            "sam" -> {
                observations += "The session data is clear enough to explain to a client and revisit later."
                actions += "Keep cues short and make the next target obvious for every exercise."
            }
            "karen" -> {
                observations += "Progression is being checked against actual recorded sets instead of target numbers."
                actions += "Treat estimates such as 1RM as estimates; confirm progress through repeated clean performance."
            }
            "bruce" -> {
                // Matching is case-insensitive; the session note is checked only for "pain", while
                // exercise notes also flag "tight".
                val pain = run.sessionNote.contains("pain", true) || run.exercises.any { it.note.contains("pain", true) || it.note.contains("tight", true) }
                if (pain) { score -= 8; observations += "Your notes contain a pain/tightness flag."; actions += "Do not auto-progress the flagged movement; change range, load or exercise if symptoms persist." }
                else { observations += "No explicit pain flag was recorded in session notes."; actions += "Keep controlled eccentrics and joint position as the load increases." }
            }
            "clint" -> {
                // Matches substrings of exercise names case-insensitively; an exercise counts once
                // even if several words match.
                val athletic = run.exercises.count { it.exercise.name.contains("Throw", true) || it.exercise.name.contains("Carry", true) || it.exercise.name.contains("Pallof", true) || it.exercise.name.contains("Pull-up", true) }
                observations += "$athletic exercise(s) had clear athletic/core/grip transfer."
                actions += "Keep trunk, scapular, grip and explosive work in the rotation without letting it become fatigue junk."
            }
            "john" -> {
                if (rir < 1.0) { score -= 5; observations += "Effort drifted toward failure." }
                actions += "No junk volume. Honest RIR, clean reps, useful sets. If posture breaks, reduce the load."
            }
            "mark" -> {
                observations += "Exercise notes were captured on $notes item(s)."
                actions += "Use notes to distinguish muscular fatigue from joint irritation before changing exercise selection."
            }
            "shudira" -> {
                // Integer division truncates, so 150 seconds reports 2 minutes.
                val minutes = run.durationSeconds() / 60
                observations += "Recorded session time was about $minutes minutes."
                actions += "Keep the next session inside the intended time budget by controlling rest and collapsing completed blocks."
            }
            "jean" -> {
                observations += "Specialist signals are being synthesized into one next-session action."
                actions += "Keep the next plan simple: retain successful patterns, adjust only the weak links."
            }
            else -> actions += "Use today’s actual numbers as the next-session baseline."
        }
        // Clamping stops deductions from dropping the score below 45 and keeps it in the same
        // range as the base score.
        score = score.coerceIn(45, 100)
        // Thresholds are checked from the highest down, so 78–87 is Strong and anything under 68
        // is Hold / rebuild.
        val status = when { score >= 88 -> "Excellent"; score >= 78 -> "Strong"; score >= 68 -> "Needs adjustment"; else -> "Hold / rebuild" }
        return AgentReview(agent, score, status, observations, actions)
    }

    /**
     * Counts done sets across all exercises, the same figure as done.size in analyze.
     */
    private fun doneCount(run: WorkoutRun) = run.exercises.sumOf { it.sets.count { s -> s.done } }
}
