/*
 * A small in-memory stand-in of the Johnix service, for tests and local runs. It is NOT the real service:
 * it keeps every table in memory, seeded from stubs/johnix-seed.json (read relative to the working directory,
 * the project root under Maven), really stores and filters what the app sends, and answers the AI and
 * discovery calls with plain stand-ins built from its seed data.
 *
 * Routes (JSON bodies; an error is a 4xx status with {"error": "short text"}):
 *   POST   /auth/signup, /auth/signin   {email, password} -> {accessToken, refreshToken, userId, email}
 *   GET    /rest/{table}?col=value&order=col[.desc]&limit=n   rows; a client account sees only its own client's rows
 *   POST   /rest/{table}   a row: merged into the row with the same id, else inserted (id, createdAt filled in);
 *          a row of logs whose planId names a row of plans or client_plans sets that row's status to "completed"
 *   DELETE /rest/{table}/{id}
 *   PUT    /storage/{path} raw bytes;   GET /storage/{path} -> the bytes
 *   GET    /health, /home/runtime, /home/tips?count=n, /home/video?style=s
 *   POST   /ai/workout {prompt, useTools},  /ai/exercise-guide {id, name, primaryMuscle, secondaryMuscles, language}
 * /rest and /storage need "Authorization: Bearer <accessToken>"; the token is "stub:<userId>". /storage also takes it
 * as ?access_token=<accessToken>, for a player outside the app that cannot send the header.
 */
package com.brilelin.performance.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject

object JohnixStubServer {
    class Running internal constructor(val url: String, private val server: HttpServer) {
        fun stop() = server.stop(0)
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) with a fresh store read from the seed file. */
    fun start(port: Int = 0, seed: File = File("stubs/johnix-seed.json")): Running {
        val store = StubStore(seed.readText().replace("\$TODAY", LocalDate.now().toString()))
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { store.handle(it) }
        server.start()
        return Running("http://127.0.0.1:${server.address.port}", server)
    }

    /** Runs the stand-in on the given port (default 8787, the app's default URL) until the process ends. */
    @JvmStatic
    fun main(args: Array<String>) {
        println(start(args.firstOrNull()?.toInt() ?: 8787).url)
    }
}

private class StubError(val status: Int, message: String) : Exception(message)

private fun JsonObject.s(k: String) = (this[k] as? JsonPrimitive)?.contentOrNull ?: ""
private fun JsonObject.list(k: String) = (this[k] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull } ?: emptyList()
private fun el(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is List<*> -> JsonArray(v.map(::el))
    else -> JsonPrimitive(v.toString())
}
private fun obj(vararg p: Pair<String, Any?>) = JsonObject(p.associate { (k, v) -> k to el(v) })
private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")

private class StubStore(seedText: String) {
    private val tables = HashMap<String, MutableList<JsonObject>>()
    private val files = HashMap<String, ByteArray>()
    private val guided = HashSet<String>()
    private var seq = 0
    private val clock = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    init {
        Json.parseToJsonElement(seedText).jsonObject.forEach { (k, v) -> if (v is JsonArray) tables[k] = v.map { it.jsonObject }.toMutableList() }
    }

    private fun rows(t: String) = tables.getOrPut(t) { mutableListOf() }

    @Synchronized
    fun handle(ex: HttpExchange) {
        val (status, body) = try {
            200 to route(ex)
        } catch (e: StubError) {
            e.status to obj("error" to e.message)
        } catch (e: Exception) {
            400 to obj("error" to (e.message ?: "Bad request"))
        }
        val bytes = body as? ByteArray ?: body.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", if (body is ByteArray) "application/octet-stream" else "application/json")
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange): Any {
        val path = ex.requestURI.rawPath.trim('/').split('/').map(::dec)
        val q = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }.associate { dec(it.substringBefore('=')) to dec(it.substringAfter('=')) }
        val raw = ex.requestBody.readBytes()
        val body by lazy { Json.parseToJsonElement(raw.decodeToString().ifBlank { "{}" }).jsonObject }
        val m = ex.requestMethod
        val head = path[0]
        val key = path.drop(1).joinToString("/")
        return when {
            head == "health" -> obj("ok" to true)
            m == "POST" && head == "auth" -> auth(key, body.s("email").trim(), body.s("password"))
            m == "GET" && head == "home" -> home(key, q)
            m == "POST" && key == "workout" && head == "ai" -> aiWorkout(body.s("prompt"), (body["useTools"] as? JsonPrimitive)?.booleanOrNull == true)
            m == "POST" && key == "exercise-guide" && head == "ai" -> guide(body)
            head == "storage" && key.isNotBlank() -> {
                caller(ex, q["access_token"])
                if (m == "PUT") { files[key] = raw; obj("path" to key) } else files[key] ?: throw StubError(404, "Object not found")
            }
            head == "rest" && path.size in 2..3 && path[1] != "accounts" -> rest(m, path[1], path.getOrNull(2), q, caller(ex)) { body }
            else -> throw StubError(404, "No route for $m /${path.joinToString("/")}")
        }
    }

    /** null for the trainer (sees everything); else the caller's client id ("" when no profile has its e-mail). */
    private fun caller(ex: HttpExchange, urlToken: String? = null): String? {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim() ?: urlToken ?: throw StubError(401, "Not signed in")
        val acc = rows("accounts").firstOrNull { "stub:" + it.s("userId") == token } ?: throw StubError(401, "Invalid or expired token")
        if (acc.s("role") == "trainer") return null
        return rows("clients").firstOrNull { it.s("email").equals(acc.s("email"), true) }?.s("id") ?: ""
    }

    private fun auth(kind: String, email: String, password: String): JsonObject {
        val accounts = rows("accounts")
        var acc = accounts.firstOrNull { it.s("email").equals(email, true) }
        when (kind) {
            "signup" -> {
                if (acc != null) throw StubError(400, "User already registered")
                if (email.isBlank() || password.length < 6) throw StubError(400, "Password should be at least 6 characters")
                acc = obj("userId" to "user-${++seq}", "email" to email.lowercase(), "password" to password, "role" to "client")
                accounts += acc
            }
            "signin" -> if (acc == null || acc.s("password") != password) throw StubError(401, "Invalid login credentials")
            else -> throw StubError(404, "No route for /auth/$kind")
        }
        val id = acc!!.s("userId")
        return obj("accessToken" to "stub:$id", "refreshToken" to "refresh:$id", "userId" to id, "email" to acc.s("email"))
    }

    private fun rest(m: String, t: String, id: String?, q: Map<String, String>, scope: String?, body: () -> JsonObject): JsonElement {
        val rows = rows(t)
        fun visible(r: JsonObject) = scope == null ||
            if (t == "clients") r.s("id") == scope else (r["clientId"] ?: r["client_id"])?.let { (it as? JsonPrimitive)?.contentOrNull == scope } ?: true
        return when (m) {
            "GET" -> {
                val order = q["order"].orEmpty()
                val col = order.substringBefore('.')
                var out = rows.filter { r -> visible(r) && q.all { (k, v) -> k == "order" || k == "limit" || r.s(k) == v } }
                // Newest insert first among equal keys when descending.
                if (col.isNotBlank()) out = if (order.endsWith(".desc")) out.reversed().sortedByDescending { it.s(col) } else out.sortedBy { it.s(col) }
                JsonArray(out.take(q["limit"]?.toIntOrNull() ?: Int.MAX_VALUE).map { read(t, it) })
            }
            "POST" -> {
                val b = body()
                val now = clock.format(Date())
                val i = if (b.s("id").isBlank()) -1 else rows.indexOfFirst { it.s("id") == b.s("id") }
                val row = if (i >= 0) JsonObject(rows[i] + b + ("updatedAt" to JsonPrimitive(now))).also { rows[i] = it }
                else JsonObject(mapOf("createdAt" to JsonPrimitive(now)) + b + obj("id" to b.s("id").ifBlank { "$t-${++seq}" }, "updatedAt" to now)).also { rows += it }
                // A stored workout log marks the plan it names as completed.
                if (t == "logs" && b.s("planId").isNotBlank()) listOf("plans", "client_plans").forEach { p ->
                    rows(p).replaceAll { if (it.s("id") == b.s("planId")) JsonObject(it + obj("status" to "completed")) else it }
                }
                read(t, row)
            }
            "DELETE" -> { rows.removeAll { it.s("id") == id && visible(it) }; obj("deleted" to true) }
            else -> throw StubError(405, "Method $m not allowed")
        }
    }

    /** Injury rows are returned with their coach note (kept in injury_notes under the injury id). */
    private fun read(t: String, r: JsonObject): JsonObject {
        if (t != "injuries") return r
        val note = rows("injury_notes").firstOrNull { it.s("id") == r.s("id") } ?: return r
        return JsonObject(r + note.filterKeys { it == "coachingNotes" || it == "trainingRestrictions" })
    }

    private fun home(what: String, q: Map<String, String>): JsonElement = when (what) {
        "runtime" -> obj(
            "revision" to 1, "gymTipsEnabled" to true, "workoutVideoFinderEnabled" to true, "feedbackCollapsedDefault" to true,
            "gymTipCount" to rows("tips").size, "workoutVideoTypes" to rows("workout_videos").map { it.s("style") }.distinct(),
        )
        "tips" -> JsonArray(rows("tips").take(q["count"]?.toIntOrNull() ?: 5))
        "video" -> {
            val style = q["style"].orEmpty()
            val v = rows("workout_videos").filter { it.s("style").equals(style, true) }.maxByOrNull { it.s("publishedAt") }
            val o = v ?: JsonObject(emptyMap())
            obj(
                "found" to (v != null), "title" to o.s("title"), "channelTitle" to o.s("channelTitle"), "publishedAt" to o.s("publishedAt"),
                "videoUrl" to o.s("videoUrl"), "searchUrl" to "https://www.youtube.com/results?search_query=" + URLEncoder.encode("$style full workout", "UTF-8"),
                "cached" to false,
            )
        }
        else -> throw StubError(404, "No route for /home/$what")
    }

    /** Stand-in AI builder: picks 4-6 of its exercises whose tags match the prompt's words. */
    private fun aiWorkout(prompt: String, useTools: Boolean): JsonObject {
        if (prompt.isBlank()) throw StubError(400, "Tell JOHNIX what you want to train.")
        val words = prompt.lowercase().split(Regex("[^a-z]+")).toSet()
        val all = rows("exercises")
        val hits = all.filter { e -> e.list("tags").any { it in words } }
        val pool = (hits + all.filter { "full" in it.list("tags") } + all).distinct()
        val focus = listOf("legs", "push", "pull", "chest", "back", "shoulders", "core", "upper", "lower", "full").filter { it in words }
            .joinToString(" + ") { it.replaceFirstChar(Char::uppercase) }.ifBlank { "Full body" }
        val exercises = pool.take(hits.size.coerceIn(4, 6)).mapIndexed { i, e ->
            val heavy = e.s("compound") == "true"
            val rest = if (heavy) 150 else 90
            obj(
                "name" to e.s("name"), "exerciseId" to e.s("id"), "sets" to if (heavy) 4 else 3, "reps" to if (heavy) "5-8" else "10-12",
                "rest" to rest, "target" to e.s("primaryMuscle"), "cue" to e.s("cue"),
                "primaryMuscle" to e.s("primaryMuscle"), "secondaryMuscles" to e["secondaryMuscles"], "equipment" to e.s("equipment"),
                "warmupPct" to if (heavy && i == 0) "40% x8, 60% x5, 80% x3" else "", "tempo" to if (heavy) "3-1-1" else "2-0-2",
                "intensity" to if (heavy) "RPE 7-8" else "RPE 8-9", "maxWorkingPct" to if (heavy) "75-85%" else "",
                "tips" to e.s("summary"), "coaching" to e.s("cue"), "safetyNotes" to e.s("safety"), "laneTag" to if (heavy) "strength" else "hypertrophy",
            )
        }
        val notes = "Stand-in plan for: \"${prompt.trim()}\"" + if (useTools) " (tools asked for; the stand-in has none)." else "."
        return obj("id" to "ai-${++seq}", "title" to "$focus Workout", "focus" to focus, "notes" to notes, "source" to "ai", "status" to "draft", "exercises" to exercises)
    }

    /** Stand-in exercise guide from the exercise rows; an unknown exercise gets a generic guide from its name. */
    private fun guide(b: JsonObject): JsonObject {
        val name = b.s("name")
        val e = rows("exercises").firstOrNull { it.s("name").equals(name, true) || (b.s("id").isNotBlank() && it.s("id") == b.s("id")) }
        val primary = e?.s("primaryMuscle") ?: b.s("primaryMuscle")
        val muscle = primary.ifBlank { "the target muscles" }
        return obj(
            "shortSummary" to (e?.s("summary") ?: "$name: a controlled movement for $muscle."),
            "primaryMuscle" to primary, "secondaryMuscles" to ((e ?: b)["secondaryMuscles"] ?: JsonArray(emptyList())),
            "whyTheseMusclesWork" to "$name loads $muscle through its range of motion.",
            "setup" to (e?.get("setup") ?: el(listOf("Set up in a stable position", "Pick a load you can control"))),
            "execution" to (e?.get("execution") ?: el(listOf("Move through the full range with control", "Return to the start without bouncing"))),
            "breathing" to "Breathe in before the hard part, out as you finish it.", "tempo" to "2-1-2",
            "rangeOfMotion" to "The full range you can control without pain.",
            "formCues" to listOf(e?.s("cue") ?: "Stay braced"), "commonMistakes" to listOf(e?.s("mistake") ?: "Rushing the reps"),
            "safetyNotes" to listOf(e?.s("safety") ?: "Stop if you feel sharp pain"),
            "easierVariations" to listOf("Lighter load or a shorter range"), "harderVariations" to listOf("Slower tempo or more load"),
            "gripStanceNotes" to (e?.let { "${it.s("equipment")}: grip and stance as in the setup." } ?: ""),
            "imageUrl" to "", "imageSource" to "", "model" to "johnix-stub", "cached" to !guided.add("$name|${b.s("language")}"),
        )
    }
}
