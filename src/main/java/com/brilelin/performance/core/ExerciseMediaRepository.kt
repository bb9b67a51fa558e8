/*
 * Finds media for an exercise by asking a primary provider first and a fallback second, and sends
 * remote search to the fallback alone. Images load through two cache levels. bitmap checks an
 * in-memory map keyed by URL, then a disk file named by the URL's SHA-256 hash, and only then
 * downloads over HTTP. Decoded bitmaps go into memory and downloads of 8 MB or less go onto disk.
 * clear empties both levels.
 */
package com.brilelin.performance.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExerciseMediaRepository(
    private val context: Context,
    private val freeProvider: ExerciseMediaProvider = FreeExerciseDbMediaProviderV214(),
    private val fallbackProvider: ExerciseMediaProvider = WgerExerciseMediaProvider()
) {
    /**
     * Keyed by the exact URL string; entries stay until clear is called.
     */
    private val mem = ConcurrentHashMap<String, Bitmap>()
    private val dir = File(context.cacheDir, "johnix_media").apply { mkdirs() }

    /**
     * The fallback is asked only when the free provider returns null, and its result may be null
     * too.
     */
    suspend fun mediaFor(exercise: ExerciseMeta, language: String = "en"): ExerciseMedia? =
        freeProvider.mediaFor(exercise, language) ?: fallbackProvider.mediaFor(exercise, language)

    suspend fun remoteSearch(query: String, language: String = "en", limit: Int = 20, offset: Int = 0): ExerciseSearchPage =
        fallbackProvider.search(query, language, limit, offset)

    suspend fun bitmap(url: String): Bitmap? {
        // A memory hit returns without switching to the IO dispatcher.
        mem[url]?.let { return it }
        return withContext(Dispatchers.IO) {
            runCatching {
                val file = File(dir, sha(url) + ".img")
                // A zero-length file counts as a miss, so an empty cache entry leads to a fresh
                // download.
                val bytes = if (file.exists() && file.length() > 0L) {
                    file.readBytes()
                } else {
                    val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                        connectTimeout = 8_000
                        readTimeout = 12_000
                        setRequestProperty("User-Agent", "JOHNIX-Performance/2.1")
                    }
                    try {
                        // Any non-2xx status throws here, and runCatching turns that, and any
                        // timeout or IO failure, into a null result.
                        if (conn.responseCode !in 200..299) error("Image unavailable")
                        // Only images up to 8 MB are kept in the disk cache.
                        conn.inputStream.use { it.readBytes() }.also { data ->
                            if (data.size <= 8_000_000) file.writeBytes(data)
                        }
                    } finally {
                        conn.disconnect()
                    }
                }
                // Bytes that fail to decode give null and skip the memory cache, though downloaded
                // bytes were already written to disk.
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.also { mem[url] = it }
            }.getOrNull()
        }
    }

    fun clear() {
        mem.clear()
        dir.deleteRecursively()
        // Recreated so the next bitmap call has a directory to write into.
        dir.mkdirs()
    }

    private fun sha(s: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        // Each byte becomes two lowercase hex digits, so every file name is 64 characters.
        return md.digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
