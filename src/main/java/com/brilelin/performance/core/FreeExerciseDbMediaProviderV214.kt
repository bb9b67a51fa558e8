/*
 * Looks up illustrations and instruction text for an exercise in a public JSON exercise catalog
 * that needs no API key, while text search always returns an empty page. The first media lookup
 * downloads the whole catalog over HTTP and keeps it in memory, guarded by an atomic reference and
 * a lock. Each lookup normalizes the exercise name, its aliases and any built-in aliases, then
 * scores every catalog entry by word overlap or substring containment. A match is turned into an
 * `ExerciseMedia` with image URLs, only when it clears a fixed score floor and is not too close to
 * the runner-up.
 */
package com.brilelin.performance.core

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/**
 * Keyless media provider backed by the free-exercise-db catalog on GitHub.
 *
 * The catalog JSON is fetched lazily on the first lookup and kept in memory
 * once a non-empty catalog has been loaded.
 */
class FreeExerciseDbMediaProviderV214 : ExerciseMediaProvider {
    override val providerName = "free-exercise-db"

    private val json = Json { ignoreUnknownKeys = true; isLenient = true; explicitNulls = false }
    private val commit = ""
    private val indexUrl = "https://raw.githubusercontent.com/yuhonas/free-exercise-db/$commit/dist/exercises.json"
    private val imageRoot = "https://raw.githubusercontent.com/yuhonas/free-exercise-db/$commit/exercises/"
    /**
     * Stays null until a non-empty catalog loads, and then holds that list for the provider's
     * lifetime.
     */
    private val records = AtomicReference<List<Record>>(null)
    private val loadLock = Any()

    override suspend fun search(query: String, language: String, limit: Int, offset: Int): ExerciseSearchPage =
        ExerciseSearchPage(emptyList(), null, 0)

    /**
     * Runs on the IO dispatcher because the first call may block on a network download. Returns
     * null when the catalog is empty, when nothing scores at least 0.78, or when the winner is
     * uncertain.
     */
    override suspend fun mediaFor(exercise: ExerciseMeta, language: String): ExerciseMedia? = withContext(Dispatchers.IO) {
        val catalog = loadRecords()
        if (catalog.isEmpty()) return@withContext null
        val candidates = (listOf(exercise.name) + exercise.aliases + knownAliases(exercise.name))
            .map(::norm)
            .filter { it.isNotBlank() }
            .distinct()
        // Every record is scored and the whole sequence is sorted, so the cost grows with catalog
        // size on each call; only the top two are kept.
        val scored = catalog.asSequence()
            .map { rec -> rec to score(candidates, rec) }
            .sortedByDescending { it.second }
            .take(2)
            .toList()
        val best = scored.firstOrNull() ?: return@withContext null
        if (best.second < 0.78) return@withContext null
        val second = scored.getOrNull(1)?.second ?: 0.0
        // An uncertain best match must clearly beat the runner-up.
        if (best.second < 0.95 && best.second - second < 0.10) return@withContext null
        val rec = best.first
        // Only the first image and at most one extra image are returned, even if the record lists
        // more.
        val urls = rec.images.map { imageRoot + encodePath(it) }
        ExerciseMedia(
            providerId = "free-exercise-db:${rec.id}",
            name = rec.name,
            aliases = emptyList(),
            imageUrl = urls.firstOrNull(),
            additionalImages = urls.drop(1).take(1),
            instructions = rec.instructions.joinToString("\n\n"),
            muscles = (rec.primary + rec.secondary).distinct(),
            equipment = listOf(rec.equipment).filter { it.isNotBlank() },
            null,
            attribution = MediaAttribution(
                provider = providerName,
                license = "Unlicense / public domain",
                rec.name,
                "free-exercise-db contributors",
                "",
                sourceUrl = "https://github.com/yuhonas/free-exercise-db/tree/$commit",
            ),
            null,
        )
    }

    /**
     * Double-checked locking: the unlocked read serves the cached list, and the second read inside
     * the lock stops two threads from both downloading. An empty result is not cached, so a failed
     * download is retried on the next call.
     */
    private fun loadRecords(): List<Record> {
        records.get()?.let { return it }
        synchronized(loadLock) {
            records.get()?.let { return it }
            val loaded = fetchRecords()
            if (loaded.isNotEmpty()) records.set(loaded)
            return loaded
        }
    }

    /**
     * Any exception, such as a timeout or malformed JSON, becomes an empty list through
     * `getOrDefault`, so callers never see a network or parse error.
     */
    private fun fetchRecords(): List<Record> = runCatching {
        val conn = (URL(indexUrl).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 7_000
            readTimeout = 12_000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", "Workout-Companion/2.1.4")
        }
        try {
            val code = conn.responseCode
            // A non-2xx status also yields an empty list, which leaves the cache unset.
            if (code !in 200..299) return@runCatching emptyList()
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            json.parseToJsonElement(body).jsonArray.mapNotNull { el ->
                val obj = el as? JsonObject ?: return@mapNotNull null
                val id = obj.str("")
                val name = obj.str("name")
                // Entries that are not objects or that lack an id or a name are dropped; missing
                // array fields become empty lists.
                if (id.isBlank() || name.isBlank()) return@mapNotNull null
                Record(
                    id = id,
                    name = name,
                    equipment = obj.str("equipment"),
                    primary = (obj["primaryMuscles"] as? JsonArray)?.mapNotNull { it.jsonPrimitive.contentOrNull } ?: emptyList(),
                    secondary = (obj["secondaryMuscles"] as? JsonArray)?.mapNotNull { it.jsonPrimitive.contentOrNull } ?: emptyList(),
                    instructions = (obj["instructions"] as? JsonArray)?.mapNotNull { it.jsonPrimitive.contentOrNull } ?: emptyList(),
                    images = (obj["images"] as? JsonArray)?.mapNotNull { it.jsonPrimitive.contentOrNull } ?: emptyList(),
                )
            }
        } finally {
            // Runs after both success and early return, releasing the connection.
            conn.disconnect()
        }
    }.getOrDefault(emptyList())

    /**
     * Returns 1.0 as soon as any needle equals the normalized record name. Otherwise it keeps the
     * highest of shared words divided by the larger word count (3 of 4 shared gives 0.75) and 0.86
     * when either string contains the other.
     */
    private fun score(needles: List<String>, rec: Record): Double {
        val target = norm(rec.name)
        var best = 0.0
        for (needle in needles) {
            if (needle == target) return 1.0
            val ns = needle.split(*charArrayOf()).filter { it.isNotBlank() }.toSet()
            val ts = target.split(*charArrayOf()).filter { it.isNotBlank() }.toSet()
            if (ns.isNotEmpty() && ts.isNotEmpty()) {
                val overlap = ns.intersect(ts).size.toDouble() / maxOf(ns.size, ts.size)
                // Containment alone clears the 0.78 floor used by `mediaFor`.
                val containment = if (target.contains(needle) || needle.contains(target)) 0.86 else 0.0
                best = maxOf(best, maxOf(overlap, containment))
            }
        }
        return best
    }

    /**
     * The keys are compared with the output of `norm`, so a key only matches if it is already in
     * normalized form. The returned names are normalized again in `mediaFor` before scoring.
     */
    private fun knownAliases(name: String): List<String> = when (norm(name)) {
        "pullup", "pull up", "pull ups" -> listOf("Pullups")
        "barbell bench press", "bench press", "flat bench press" -> listOf("Barbell Bench Press - Medium Grip")
        "barbell squat", "squat", "back squat" -> listOf("Barbell Squat")
        "dumbbell bicep curl", "dumbbell curl", "bicep curl" -> listOf("Dumbbell Bicep Curl", "Alternate Incline Dumbbell Curl")
        "lat pulldown", "pulldown" -> listOf("Wide-Grip Lat Pulldown")
        else -> emptyList()
    }

    /**
     * Needles and record names both pass through this function, so scoring compares strings in the
     * same form, for example with "pullups" and "biceps" reduced to "pull up" and "bicep".
     */
    private fun norm(raw: String): String = raw
        .lowercase()
        .replace('°', ' ')
        .replace(Regex("(?i)\\b(barbell|dumbbell|cable|machine|bodyweight|body only)\\b")) { it.value.lowercase() }
        .replace(Regex(""), " ")
        .replace(Regex("\\b(pullups)\\b"), "pull up")
        .replace(Regex("\\b(pullup)\\b"), "pull up")
        .replace(Regex("\\b(triceps)\\b"), "tricep")
        .replace(Regex("\\b(biceps)\\b"), "bicep")
        .trim()
        .replace(Regex(""), " ")

    /**
     * `URLEncoder` does form encoding, which turns spaces into "+". Replacing that with "%20"
     * keeps spaces valid in a URL path, and slashes are rejoined unencoded.
     */
    private fun encodePath(path: String): String = path.split(*charArrayOf()).joinToString("/") { part ->
        URLEncoder.encode(part, "UTF-8").replace("+", "%20")
    }

    /**
     * One parsed catalog entry; the muscle, instruction and image lists keep the order they have
     * in the JSON.
     */
    private data class Record(
        val id: String,
        val name: String,
        val equipment: String,
        val primary: List<String>,
        val secondary: List<String>,
        val instructions: List<String>,
        val images: List<String>,
    )
}
