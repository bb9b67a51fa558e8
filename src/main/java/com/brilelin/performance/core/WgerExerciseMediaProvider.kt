/*
 * Searches the wger exercise catalog over HTTP and turns its JSON rows into exercise summaries and
 * detailed media records. `search` fetches one page of name matches and maps each row through
 * `toMeta`. `mediaFor` searches again by the exercise's name, keeps the first row whose
 * translation name or alias equals one of the exercise's names, and maps it through `toMedia`.
 * Both run the blocking `getJson` call on the IO dispatcher. Successful media lookups are kept in
 * a thread-safe in-memory map for the provider's lifetime.
 */
package com.brilelin.performance.core

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Exercise catalog and media from the public wger.de REST API
 * (`/exerciseinfo/`: translations, muscles, equipment, images, videos).
 */
class WgerExerciseMediaProvider(
    // The API root; the system property `wger.base.url` can point it elsewhere (e.g. a local stand-in).
    private val base: String = System.getProperty("wger.base.url") ?: "https://wger.de/api/v2"
) : ExerciseMediaProvider {
    /**
     * Also passed into every `MediaAttribution` built by `toMedia`.
     */
    override val providerName: String = "wger"

    private val json = Json { ignoreUnknownKeys = true; isLenient = true; explicitNulls = false }
    /**
     * Has no size limit or expiry, and only non-null results are stored in it.
     */
    private val memory = ConcurrentHashMap<String, ExerciseMedia>()

    override suspend fun search(query: String, language: String, limit: Int, offset: Int): ExerciseSearchPage =
        withContext(Dispatchers.IO) {
            val q = query.trim()
            // A blank query returns an empty page with total 0 and makes no network call.
            if (q.isBlank()) return@withContext ExerciseSearchPage(items = emptyList(), nextOffset = null, total = 0)
            val encoded = URLEncoder.encode(q, "UTF-8")
            val encodedLang = URLEncoder.encode(language.ifBlank { "en" }, "UTF-8")
            // Keeps the page size between 1 and 50, so a limit of 0 becomes 1 and 200 becomes 50.
            val safeLimit = limit.coerceIn(1, 50)
            val safeOffset = offset.coerceAtLeast(0)
            val url = "$base/exerciseinfo/?name__search=$encoded&language__code=$encodedLang&limit=$safeLimit&offset=$safeOffset"
            val root = getJson(url).jsonObject
            // A missing `results` array gives an empty list. `toMeta` drops rows with no usable
            // translation or with a blank name, so a page can hold fewer items than `safeLimit`.
            val results = (root["results"] as? JsonArray ?: JsonArray(emptyList()))
                .mapNotNull { el ->
                    val row = el.jsonObject
                    toMeta(row, language, q)
                }
            // Becomes null when `count` is missing or not an integer.
            val count = root["count"]?.jsonPrimitive?.intOrNull
            // Only the presence of a non-blank `next` link is used, never its content. With offset
            // 20 and limit 20 the next offset is 40, and with no `next` it is null.
            val nextOffset = root["next"]?.jsonPrimitive?.contentOrNull
                ?.takeIf { it.isNotBlank() }
                ?.let { safeOffset + safeLimit }
            ExerciseSearchPage(items = results, nextOffset = nextOffset, total = count)
        }

    override suspend fun mediaFor(exercise: ExerciseMeta, language: String): ExerciseMedia? {
        // Cached per exercise id, name and requested language.
        val key = "${exercise.id}|${exercise.name}|$language"
        // Concurrent misses for the same key can each fetch. The last one to finish overwrites the
        // entry.
        memory[key]?.let { return it }
        val result = withContext(Dispatchers.IO) {
            val q = URLEncoder.encode(exercise.name, "UTF-8")
            // This search has no language filter and reads only the first 20 rows, so a match
            // further down is never found.
            val url = "$base/exerciseinfo/?name__search=$q&limit=20&offset=0"
            val rows = getJson(url).jsonObject["results"] as? JsonArray ?: JsonArray(emptyList())
            val needles = (listOf(exercise.name) + exercise.aliases).map { it.trim() }.filter { it.isNotBlank() }
            // The loose server-side name search can return near matches. Only a case-insensitive
            // exact match of the name or an alias is accepted, in the order the API returned the
            // rows.
            val match = rows.mapNotNull { it as? JsonObject }.firstOrNull { obj ->
                obj.matchesExerciseName(needles)
            }
            match?.let { toMedia(it, language.ifBlank { "en" }, exercise.name) }
        }
        // A null result (no match) is not cached, so the next call asks the API again.
        if (result != null) memory[key] = result
        return result
    }

    // ── API helpers ──────────────────────────────────────────────

    private fun getJson(url: String): JsonElement {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 8_000
            readTimeout = 12_000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", "ExampleFitness/2.1")
        }
        try {
            val code = conn.responseCode
            // Non-2xx bodies are read from the error stream but thrown away. The status code goes
            // into an IllegalStateException that reaches the caller of `search` or `mediaFor`.
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            if (code !in 200..299) error("Exercise media unavailable ($code)")
            if (body.isBlank()) error("Exercise media returned no data")
            return json.parseToJsonElement(body)
        } finally {
            // Runs on every path, including when parsing or a status check throws.
            conn.disconnect()
        }
    }

    // ── Mapping helpers ──────────────────────────────────────────

    private fun toMeta(row: JsonObject, language: String, queryHint: String): ExerciseMeta? {
        // Returns null when the row has neither the requested language nor English, which drops
        // the row from search results.
        val tr = translation(row, language, queryHint) ?: return null
        val name = tr.str("name")
        if (name.isBlank()) return null
        // Only the first primary muscle is kept. An empty list gives an empty string.
        val muscle = namesOf(row["muscles"]).firstOrNull().orEmpty()
        val secondary = namesOf(row["muscles_secondary"])
        val equipment = namesOf(row["equipment"]).joinToString(", ")
        val categoryName = nameOf(row["category"])
        return ExerciseMeta(
            id = "wger:${row.str("uuid").ifBlank { row.str("id") }}",
            name = name,
            aliases = aliasesFromTranslation(tr),
            primaryMuscle = muscle,
            secondaryMuscles = secondary,
            movementCategory = categoryName,
            equipment = equipment,
            thumbnailUrl = imageUrl(mainImage(row)),
        )
    }

    private fun toMedia(row: JsonObject, language: String, nameHint: String): ExerciseMedia {
        // Unlike `toMeta`, a missing translation does not stop mapping. Name, aliases and
        // description then come out empty.
        val tr = translation(row, language, nameHint)
        val images = row.images()
        val videos = (row["videos"] as? JsonArray)?.mapNotNull { it as? JsonObject } ?: emptyList()
        val primaryImage = images.firstOrNull { it.bool("is_main") } ?: images.firstOrNull()
        val primaryVideo = videos.firstOrNull { it.bool("is_main") } ?: videos.firstOrNull()
        // Duplicate URLs are removed. The first URL becomes `imageUrl` and the rest become
        // `additionalImages`.
        val imageUrls = images.mapNotNull { imageUrl(it) }.distinct()

        // License data comes from the main image, or from the translation when there is none.
        val licenseSource = primaryImage ?: tr
        val licenseTitle = licenseSource?.str("license_title").orEmpty()
        val licenseUrl = licenseSource?.str("license_object_url").orEmpty()
        val licenseAuthor = licenseSource?.str("license_author").orEmpty()
        val licenseAuthorUrl = licenseSource?.str("license_author_url").orEmpty()

        // Tags are replaced with spaces and whitespace runs are collapsed. For example, "<p>Lie on
        // <b>bench</b></p>" becomes " Lie on  bench  ", then "Lie on bench".
        val plainDescription = (tr?.str("description") ?: "")
            .replace(Regex("<[^>]+>"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()

        return ExerciseMedia(
            providerId = "wger:${row.str("uuid").ifBlank { row.str("id") }}",
            name = tr?.str("name").orEmpty(),
            aliases = aliasesFromTranslation(tr),
            imageUrl = imageUrls.firstOrNull(),
            additionalImages = imageUrls.drop(1),
            instructions = plainDescription,
            muscles = (namesOf(row["muscles"]) + namesOf(row["muscles_secondary"])).distinct(),
            equipment = namesOf(row["equipment"]),
            videoUrl = primaryVideo?.str("video")?.takeIf { it.isNotBlank() },
            attribution = MediaAttribution(
                providerName,
                licenseTitle,
                tr?.str("name").orEmpty(),
                licenseAuthor,
                licenseAuthorUrl,
                licenseUrl,
            ),
            providerPageUrl = "https://wger.de/en-gb/exercise/${row.str("id")}/view/",
        )
    }

    /**
     * The lookup order is the requested language, then English, then null. For "de" a German
     * translation wins and English is the fallback. When the request is "en" and there is no
     * English translation, the result is null.
     */
    private fun translation(o: JsonObject, language: String, nameHint: String = ""): JsonObject? {
        // A translation's `language` may be an object, compared by `short_name` or `code`, or a
        // bare primitive, compared by its content, always ignoring case.
        fun isLanguage(tr: JsonObject, code: String): Boolean =
            when (val lang = tr["language"]) {
                is JsonObject -> lang.str("short_name").equals(code, ignoreCase = true) ||
                    lang.str("code").equals(code, ignoreCase = true)
                is JsonPrimitive -> lang.contentOrNull?.equals(code, ignoreCase = true) == true
                else -> false
            }

        val list = (o["translations"] as? JsonArray)?.mapNotNull { it as? JsonObject } ?: emptyList()
        if (list.isEmpty()) return null
        val requested = language.ifBlank { "en" }
        list.firstOrNull { isLanguage(it, requested) }?.let { return it }
        // Skipped when English was already the requested language.
        if (!requested.equals("en", ignoreCase = true)) {
            list.firstOrNull { isLanguage(it, "en") }?.let { return it }
        }
        return null
    }

    private fun JsonObject.matchesExerciseName(needles: List<String>): Boolean {
        // With no non-blank names to compare, no row can match.
        if (needles.isEmpty()) return false
        val translations = (this["translations"] as? JsonArray)?.mapNotNull { it as? JsonObject } ?: emptyList()
        return translations.any { tr ->
            val names = (listOf(tr.str("name")) + aliasesFromTranslation(tr))
                .map { it.trim() }
                .filter { it.isNotBlank() }
            needles.any { needle -> names.any { candidate -> candidate.equals(needle, ignoreCase = true) } }
        }
    }

    /**
     * Accepts aliases given as objects with an `alias` field or as plain values. JSON nulls and
     * blank object aliases are dropped, but blank plain strings are kept.
     */
    private fun aliasesFromTranslation(t: JsonObject?): List<String> =
        (t?.get("aliases") as? JsonArray).orEmpty().mapNotNull { el ->
            when (el) {
                is JsonObject -> el.str("alias").takeIf { it.isNotBlank() }
                is JsonPrimitive -> el.contentOrNull
                else -> null
            }
        }

    /**
     * For objects, `name` is used first and `name_en` when `name` is blank. Any other element
     * yields an empty string.
     */
    private fun nameOf(x: JsonElement?): String = when (x) {
        is JsonObject -> x.str("name").ifBlank { x.str("name_en") }
        is JsonPrimitive -> x.contentOrNull.orEmpty()
        else -> ""
    }

    /**
     * Anything that is not an array gives an empty list, and blank names are removed.
     */
    private fun namesOf(x: JsonElement?): List<String> =
        (x as? JsonArray).orEmpty().map { nameOf(it) }.filter { it.isNotBlank() }

    private fun JsonObject.images(): List<JsonObject> =
        (this["images"] as? JsonArray).orEmpty().mapNotNull { it as? JsonObject }

    /** Medium thumbnail, then small thumbnail, then the full image. */
    private fun imageUrl(i: JsonObject?): String? {
        // A null image or one with no usable URL gives null, which leaves `thumbnailUrl` unset.
        if (i == null) return null
        val thumbnails = i["thumbnails"] as? JsonObject
        return thumbnails?.str("medium")?.takeIf { it.isNotBlank() }
            ?: thumbnails?.str("small")?.takeIf { it.isNotBlank() }
            ?: i.str("image").takeIf { it.isNotBlank() }
    }

    /**
     * Picks the image the same way `toMedia` picks its primary image: the first one flagged
     * `is_main`, otherwise the first image.
     */
    private fun mainImage(o: JsonObject): JsonObject? {
        val list = o.images()
        return list.firstOrNull { it.bool("is_main") } ?: list.firstOrNull()
    }

}
