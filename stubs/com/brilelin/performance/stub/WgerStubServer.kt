// WgerStubServer: a small local stand-in for the public wger.de REST API (https://wger.de/api/v2), for
// tests only. It answers the one endpoint WgerExerciseMediaProvider calls, `GET <base>/exerciseinfo/`
// (query params name__search, language__code, limit, offset), from its own few rows, really filtering
// them by the search text, and it serves the rows' images under `/media/`, which the app's
// ExerciseMediaRepository.bitmap downloads. Point the app at it with the system property
// `wger.base.url` = `WgerStubServer.start().url` before the ExerciseMediaRepository is built.
package com.brilelin.performance.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class WgerStubServer private constructor(private val server: HttpServer) {
    /** API root to hand to WgerExerciseMediaProvider (the stand-in of https://wger.de/api/v2). */
    val url: String = "http://127.0.0.1:${server.address.port}/api/v2"

    /** Path and query of every request received, in order (e.g. to check that none was made). */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    private val host = "http://127.0.0.1:${server.address.port}"

    fun stop() = server.stop(0)

    private class Translation(val language: String, val name: String, val description: String, val aliases: List<String> = emptyList())

    private class Row(
        val id: Int,
        val uuid: String,
        val category: String,
        val muscles: List<String>,
        val secondary: List<String>,
        val equipment: List<String>,
        val translations: List<Translation>,
        val hasImage: Boolean
    )

    // "Barbell Bench Press" is also in the app's local catalog (so the library hides it as a remote
    // hit, and exercise info finds media for it); the others exist only here.
    private val rows = listOf(
        Row(73, "stub-bench-press", "Chest", listOf("Pectoralis major"), listOf("Triceps brachii", "Anterior deltoid"), listOf("Barbell", "Bench"),
            listOf(
                Translation("en", "Barbell Bench Press", "<p>Lie on a flat bench, lower the bar to the mid chest</p><p>and press it back up.</p>", listOf("Bench Press")),
                Translation("de", "Bankdrücken", "<p>Auf die Bank legen, die Stange zur Brust senken und wieder hochdrücken.</p>")
            ), hasImage = true),
        Row(501, "stub-sots-press", "Shoulders", listOf("Anterior deltoid"), listOf("Triceps brachii", "Trapezius"), listOf("Barbell"),
            listOf(Translation("en", "Sots Press", "<p>From the bottom of a deep squat, press the bar overhead.</p>")), hasImage = true),
        Row(502, "stub-pike-push-up", "Shoulders", listOf("Anterior deltoid"), listOf("Triceps brachii"), emptyList(),
            listOf(Translation("en", "Pike Push-up", "<p>Hips high, lower the head between the hands and push back up.</p>")), hasImage = false),
        Row(503, "stub-kettlebell-halo", "Shoulders", listOf("Deltoid"), listOf("Obliquus externus abdominis"), listOf("Kettlebell"),
            listOf(
                Translation("en", "Kettlebell Halo", "<p>Circle the kettlebell around the head, keeping the ribs down.</p>"),
                Translation("de", "Kettlebell-Halo", "<p>Die Kettlebell um den Kopf kreisen.</p>")
            ), hasImage = true),
        Row(504, "stub-jefferson-squat", "Legs", listOf("Quadriceps femoris"), listOf("Gluteus maximus", "Adductors"), listOf("Barbell"),
            listOf(Translation("en", "Jefferson Squat", "<p>Straddle the bar, grip it front and back, and stand up.</p>")), hasImage = false)
    )

    /**
     * Every image URL returns this same solid-colour 8 by 8 PNG, unlike wger, which serves each
     * exercise's own picture.
     */
    private val png: ByteArray by lazy {
        val image = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 8) for (y in 0 until 8) image.setRGB(x, y, 0xD4AF37)
        ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests += exchange.requestURI.toString()
        try {
            when {
                exchange.requestMethod != "GET" -> send(exchange, 405, "text/plain", "method not allowed".toByteArray())
                path == "/api/v2/exerciseinfo/" || path == "/api/v2/exerciseinfo" ->
                    send(exchange, 200, "application/json; charset=utf-8", exerciseInfo(params(exchange.requestURI.rawQuery)).toString().toByteArray())
                path.startsWith("/media/") && rows.any { it.hasImage && path == "/media/${it.uuid}.png" } ->
                    send(exchange, 200, "image/png", png)
                else -> send(exchange, 404, "application/json", """{"detail":"Not found."}""".toByteArray())
            }
        } finally {
            exchange.close()
        }
    }

    private fun params(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotBlank() }.associate { part ->
            val key = part.substringBefore('=')
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(part.substringAfter('=', ""), "UTF-8")
        }

    /** Rows whose name or alias (any language) contains name__search, ignoring case; then limit/offset paging. */
    private fun exerciseInfo(p: Map<String, String>): JsonObject {
        val search = p["name__search"].orEmpty().trim()
        val limit = p["limit"]?.toIntOrNull()?.coerceAtLeast(1) ?: 20
        val offset = p["offset"]?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        val hits = rows.filter { row ->
            search.isEmpty() || row.translations.any { tr ->
                (listOf(tr.name) + tr.aliases).any { it.contains(search, ignoreCase = true) }
            }
        }
        val page = hits.drop(offset).take(limit)
        fun pageUrl(o: Int) = "$url/exerciseinfo/?name__search=$search&limit=$limit&offset=$o"
        return buildJsonObject {
            put("count", hits.size)
            put("next", if (offset + limit < hits.size) JsonPrimitive(pageUrl(offset + limit)) else JsonNull)
            put("previous", if (offset > 0) JsonPrimitive(pageUrl((offset - limit).coerceAtLeast(0))) else JsonNull)
            put("results", JsonArray(page.map { rowJson(it) }))
        }
    }

    private fun named(id: Int, name: String) = buildJsonObject { put("id", id); put("name", name); put("name_en", name) }

    private fun rowJson(row: Row): JsonObject = buildJsonObject {
        put("id", row.id)
        put("uuid", row.uuid)
        // Ids here are made up per row: the category takes the exercise id, and muscles and
        // equipment take their list position (1, 2, … for primary muscles and equipment, 10, 11, …
        // for secondary muscles). So one muscle gets different ids in different rows: Anterior
        // deltoid is 1 in row 501 but 11 in row 73. In wger, each category, muscle and equipment
        // has one fixed id.
        put("category", named(row.id, row.category))
        put("muscles", JsonArray(row.muscles.mapIndexed { i, m -> named(i + 1, m) }))
        put("muscles_secondary", JsonArray(row.secondary.mapIndexed { i, m -> named(i + 10, m) }))
        put("equipment", JsonArray(row.equipment.mapIndexed { i, e -> named(i + 1, e) }))
        put("images", buildJsonArray {
            if (row.hasImage) {
                val image = "$host/media/${row.uuid}.png"
                add(buildJsonObject {
                    put("id", row.id)
                    put("uuid", row.uuid + "-image")
                    put("image", image)
                    put("is_main", true)
                    put("license_title", "CC-BY-SA 4.0")
                    put("license_object_url", "https://creativecommons.org/licenses/by-sa/4.0/")
                    put("license_author", "wger stub")
                    put("license_author_url", "")
                    put("thumbnails", buildJsonObject { put("small", image); put("medium", image) })
                })
            }
        })
        put("videos", JsonArray(emptyList()))
        put("translations", JsonArray(row.translations.mapIndexed { i, tr ->
            buildJsonObject {
                // Translation ids are derived as row id × 10 + position, e.g. 730 and 731 for the
                // two bench press translations, rather than being separate ids of their own as in
                // wger.
                put("id", row.id * 10 + i)
                put("name", tr.name)
                put("description", tr.description)
                put("language", buildJsonObject { put("short_name", tr.language); put("code", tr.language) })
                put("aliases", JsonArray(tr.aliases.map { buildJsonObject { put("alias", it) } }))
                put("license_title", "CC-BY-SA 4.0")
                put("license_author", "wger stub")
            }
        }))
    }

    private fun send(exchange: HttpExchange, code: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    companion object {
        /** Starts the stand-in on a free local port. */
        fun start(): WgerStubServer {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            val stub = WgerStubServer(server)
            server.createContext("/") { stub.handle(it) }
            server.start()
            return stub
        }
    }
}
