package com.brilelin.performance.core

import android.content.Context
import android.net.Uri
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * The app's client of the Johnix service: JSON over HttpURLConnection, every call on Dispatchers.IO.
 * The base URL is one setting: the system property "johnix.backend.url".
 * Tables are read with GET /rest/{table}?col=value&order=col[.desc]&limit=n and written with
 * POST /rest/{table} (a row with a known id is updated, else inserted); files go to /storage/{path}.
 * An error response throws an Exception whose message is the server's short error text.
 */
class JohnixBackend(private val context: Context, val baseUrl: String = System.getProperty("johnix.backend.url") ?: "http://localhost:8787") {
    /** The signed-in account; every call but sign-in/sign-up sends its token. */
    var session: AuthSession? = null

    // Authentication
    suspend fun signIn(email: String, password: String): AuthSession? = auth("signin", email, password)
    suspend fun signUp(email: String, password: String): AuthSession? = auth("signup", email, password)

    // Sync (smartSync)
    suspend fun myClientProfile(): ClientProfile? = rows("clients", "email" to session?.email.orEmpty()).firstOrNull()?.toClient()
    suspend fun clients(): List<ClientProfile> = rows("clients", "order" to "displayName").map { it.toClient() }
    suspend fun trainerPlans(): List<WorkoutPlan> = rows("plans", "order" to "workout_date.desc").map { it.toPlan() }
    suspend fun chatBinding(): ChatBinding? = rows("chat_bindings", "order" to "updatedAt.desc").firstOrNull()
        ?.let { ChatBinding(it.str("id"), it.str("label"), it.str("externalRef"), it.str("updatedAt")) }
    suspend fun coachProfile(): JohnixProfile? = rows("coach_profiles", "order" to "updatedAt.desc").firstOrNull()
        ?.let { JohnixProfile(it.str("displayName"), it.str("trainingRules"), it.str("recoveredHistory"), it.str("updatedAt")) }
    suspend fun coachCheck(): Boolean = runCatching { (call("GET", "/health") as JsonObject).bool("ok") }.getOrDefault(false)

    // Trainer plans and assignment
    suspend fun createTrainerPlan(title: String, focus: String, notes: String, exercises: List<PlanExercise>, date: String): WorkoutPlan =
        save("plans", planJson("", title, focus, notes, exercises, date, null)).toPlan()
    suspend fun updateTrainerPlan(id: String, title: String, focus: String, notes: String, exercises: List<PlanExercise>, date: String): WorkoutPlan =
        save("plans", planJson(id, title, focus, notes, exercises, date, null)).toPlan()
    suspend fun assignClientPlan(clientId: String, title: String, focus: String, notes: String, exercises: List<PlanExercise>, date: String): WorkoutPlan =
        save("client_plans", planJson("", title, focus, notes, exercises, date, clientId)).toPlan(client = true)
    suspend fun assignExistingPlan(clientId: String, plan: WorkoutPlan): WorkoutPlan =
        assignClientPlan(clientId, plan.title, plan.focus, plan.notes, plan.exercises, plan.date)
    suspend fun assignWorkout(clientId: String, planId: String): WorkoutPlan =
        assignExistingPlan(clientId, rows("plans", "id" to planId).firstOrNull()?.toPlan() ?: throw Exception("Workout not found"))
    suspend fun trainerWorkoutLibraryV2119(): List<WorkoutPlan> = rows("plans", "order" to "updatedAt.desc").map { it.toPlan() }

    // Client dossier
    suspend fun latestClientCheckIn(clientId: String): ClientCheckIn? = rows("checkins", "clientId" to clientId, "order" to "createdAt.desc", "limit" to "1")
        .firstOrNull()?.let { ClientCheckIn(it.int("energy"), it.int("sleep"), it.int("soreness"), it.int("stress"), it.str("bodyNotes"), it.str("createdAt")) }
    suspend fun allClientPlans(clientId: String): List<WorkoutPlan> = rows("client_plans", "client_id" to clientId, "order" to "workout_date.desc").map { it.toPlan(client = true) }
    suspend fun clientLogs(clientId: String): List<ClientLogSummary> = logs(clientId).map {
        ClientLogSummary(it.str("id"), it.str("workoutName"), it.dbl("volume") ?: 0.0, it.int("durationSeconds"), it.str("clientNotes"), it.dbl("sessionRpe"), it.str("completedAt"), it.raw("exercises"))
    }
    suspend fun videos(clientId: String): List<VideoItem> = rows("videos", "clientId" to clientId, "order" to "createdAt.desc").map { it.toVideo() }
    /** The exercise notes the client wrote in their saved workouts, newest first. */
    suspend fun clientExerciseNotes(clientId: String): List<ExerciseNoteSummary> = logs(clientId).flatMap { log ->
        ((log["exercises"] as? JsonArray) ?: JsonArray(emptyList())).mapIndexedNotNull { i, e ->
            val o = e as? JsonObject ?: return@mapIndexedNotNull null
            o.str("note").takeIf { it.isNotBlank() }?.let { ExerciseNoteSummary("${log.str("id")}:$i", o.str("name"), it, log.str("feeling"), log.str("completedAt")) }
        }
    }

    // Injuries
    suspend fun injuries(clientId: String): List<InjuryRecord> = rows("injuries", "clientId" to clientId, "order" to "createdAt.desc").map { it.toInjury() }
    /** Inserts when id is blank, else updates; returns the saved row with its id. */
    suspend fun saveInjury(injury: InjuryRecord): InjuryRecord = save("injuries", buildJsonObject {
        if (injury.id.isNotBlank()) put("id", injury.id)
        put("clientId", injury.clientId); put("bodyArea", injury.bodyArea); put("side", injury.side); put("problemName", injury.problemName)
        put("painLevel", injury.painLevel); put("dateStarted", injury.dateStarted); put("status", injury.status)
        put("aggravatingMovements", injury.aggravatingMovements); put("exercisesToAvoid", injury.exercisesToAvoid)
        put("notes", injury.notes); put("photoPath", injury.photoPath)
    }).toInjury()
    suspend fun deleteInjury(id: String) { call("DELETE", "/rest/injuries/" + enc(id)) }
    suspend fun saveInjuryCoachNote(injuryId: String, coachingNotes: String, trainingRestrictions: String): InjuryCoachNote =
        save("injury_notes", buildJsonObject {
            put("id", injuryId); put("injuryId", injuryId); put("coachingNotes", coachingNotes); put("trainingRestrictions", trainingRestrictions)
        }).let { InjuryCoachNote(it.str("injuryId"), it.str("coachingNotes"), it.str("trainingRestrictions"), it.str("updatedAt")) }
    /** Uploads an image or PDF; returns the storage path for InjuryRecord.photoPath. */
    suspend fun uploadInjuryPhoto(clientId: String, uri: Uri): String = upload("injuries/$clientId", uri)
    suspend fun injuryPhotoBytes(path: String): ByteArray = request("GET", storageUrlPath(path))

    // Feedback
    suspend fun submitTrainingFeedback(clientId: String, sourceKey: String, kind: String, planId: String, workoutLogId: String, workoutName: String, exerciseKey: String, exerciseName: String, category: String, rating: Int?, difficulty: String, energy: Int?, pain: Boolean, painArea: String, painScore: Int?, note: String): TrainingFeedbackV214 =
        submitTrainingFeedback(TrainingFeedbackV214("", clientId, sourceKey, kind, planId, workoutLogId, workoutName, exerciseKey, exerciseName, category, rating, difficulty, energy, pain, painArea, painScore, note, "open", "", ""))
    suspend fun submitTrainingFeedback(feedback: TrainingFeedbackV214): TrainingFeedbackV214 = save("feedback", buildJsonObject {
        if (feedback.id.isNotBlank()) put("id", feedback.id)
        put("clientId", feedback.clientId); put("sourceKey", feedback.sourceKey); put("kind", feedback.kind); put("planId", feedback.planId)
        put("workoutLogId", feedback.workoutLogId); put("workoutName", feedback.workoutName); put("exerciseKey", feedback.exerciseKey)
        put("exerciseName", feedback.exerciseName); put("category", feedback.category); put("rating", feedback.rating); put("difficulty", feedback.difficulty)
        put("energy", feedback.energy); put("pain", feedback.pain); put("painArea", feedback.painArea); put("painScore", feedback.painScore)
        put("note", feedback.note); put("status", feedback.status.ifBlank { "open" }); put("trainerReply", feedback.trainerReply)
    }).toFeedback()
    suspend fun submitAppFeedback(clientId: String, sourceKey: String, kind: String, rating: Int, note: String) {
        save("app_feedback", buildJsonObject { put("clientId", clientId); put("sourceKey", sourceKey); put("kind", kind); put("rating", rating); put("note", note) })
    }
    /** status "open"/"acknowledged"/"resolved"; clientId null = every client. */
    suspend fun trainingFeedback(status: String, clientId: String?, limit: Int): List<TrainingFeedbackV214> =
        rows("feedback", *listOfNotNull("status" to status, clientId?.let { "clientId" to it }, "order" to "createdAt.desc", "limit" to "$limit").toTypedArray())
            .map { it.toFeedback() }
    suspend fun updateTrainingFeedback(id: String, status: String, reply: String) {
        save("feedback", buildJsonObject { put("id", id); put("status", status); if (reply.isNotBlank()) put("trainerReply", reply) })
    }

    // Booking
    suspend fun sessionProducts(): List<SessionProduct> = rows("products").map {
        SessionProduct(it.str("id"), it.str("title"), it.int("duration"), it.str("currency"), it.str("price"), it.str("location"), it.str("description"))
    }
    /** Trainer: every request; client: their own. */
    suspend fun sessionRequests(): List<SessionRequest> = rows("session_requests", "order" to "createdAt.desc").map { it.toRequest() }
    suspend fun requestSession(clientId: String, productId: String, note: String): SessionRequest = save("session_requests", buildJsonObject {
        put("clientId", clientId); put("productId", productId); put("status", "pending"); put("clientNote", note); put("coachNote", ""); put("preferredStart", "")
    }).toRequest()
    suspend fun updateSessionRequest(id: String, status: String, coachNote: String) {
        save("session_requests", buildJsonObject { put("id", id); put("status", status); put("coachNote", coachNote) })
    }

    // Technique videos
    suspend fun uploadVideo(clientId: String, uri: Uri, exerciseName: String, note: String): VideoItem {
        val path = upload("videos/$clientId", uri)
        return save("videos", buildJsonObject {
            put("clientId", clientId); put("exerciseName", exerciseName); put("clientNote", note); put("status", "pending"); put("coachFeedback", ""); put("storagePath", path)
        }).toVideo()
    }
    /** A stored video's URL for a player outside the app, which cannot send the Authorization header: it carries the account's access token. */
    fun videoUrl(path: String): String = baseUrl.trimEnd('/') + storageUrlPath(path) + "?access_token=" + enc(session?.accessToken.orEmpty())
    suspend fun reviewVideo(id: String, feedback: String) {
        save("videos", buildJsonObject { put("id", id); put("status", "reviewed"); put("coachFeedback", feedback) })
    }

    // Workouts
    /** Returns the workout-log id. */
    suspend fun saveWorkout(run: WorkoutRun, client: ClientProfile?): String = save("logs", buildJsonObject {
        put("clientId", client?.id ?: run.plan.clientId.orEmpty()); put("planId", run.plan.id); put("workoutName", run.plan.title); put("focus", run.plan.focus)
        put("startedAt", iso(run.startedAt)); put("completedAt", iso(run.endedAt.takeIf { it > 0L } ?: System.currentTimeMillis()))
        put("durationSeconds", run.durationSeconds()); put("volume", run.totalVolume()); put("clientNotes", run.sessionNote)
        put("sessionRpe", run.sessionRpe); put("feeling", run.sessionFeeling); put("energy", run.sessionEnergy)
        put("soreness", run.sessionSoreness); put("pain", run.sessionPain); put("activeCaloriesKcal", run.watchCalories.takeIf { it > 0.0 })
        put("exercises", JsonArray(run.exercises.map { er ->
            buildJsonObject {
                put("name", er.exercise.name); put("exerciseId", er.exercise.exerciseId); put("note", er.note); put("skipped", er.skipped)
                put("sets", JsonArray(er.sets.map { s ->
                    buildJsonObject { put("weight", s.weight); put("reps", s.reps); put("rir", s.rir); put("rest", s.rest); put("done", s.done); put("note", s.note) }
                }))
            }
        }))
        put("watch", run.watchMetricsJson())
    }).str("id")
    suspend fun watchPush(run: WorkoutRun) {
        save("watch", JsonObject(run.watchMetricsJson() + mapOf("id" to JsonPrimitive(session?.userId.orEmpty()), "startedAt" to JsonPrimitive(run.startedAt))))
    }
    suspend fun saveWorkoutCheckpointV2114(startedAt: Long, snapshot: String) {
        save("checkpoints", buildJsonObject { put("id", checkpointId(startedAt)); put("startedAt", startedAt); put("snapshot", snapshot) })
    }
    suspend fun clearWorkoutCheckpointV2114(startedAt: Long) { call("DELETE", "/rest/checkpoints/" + enc(checkpointId(startedAt))) }
    suspend fun diagnosticV2117(event: String, payload: JsonObject) {
        save("diagnostics", buildJsonObject { put("event", event); put("payload", payload); put("at", iso(System.currentTimeMillis())) })
    }
    /** The newest completed workout (of the client, or of any client for the trainer). */
    suspend fun latestCompletedWorkoutV2118(clientId: String?): CompletedWorkoutSummaryV2118? =
        rows("logs", *listOfNotNull(clientId?.let { "clientId" to it }, "order" to "completedAt.desc", "limit" to "1").toTypedArray()).firstOrNull()?.let {
            CompletedWorkoutSummaryV2118(it.str("id"), it.str("workoutName"), it.str("completedAt"), it.int("durationSeconds"), it.dbl("sessionRpe"), it.str("feeling"), it.dbl("activeCaloriesKcal"))
        }

    // AI, discovery and home config
    suspend fun generateWorkoutPlan(prompt: String, useTools: Boolean): Result<WorkoutPlan> = runCatching {
        (call("POST", "/ai/workout", buildJsonObject { put("prompt", prompt); put("useTools", useTools) }) as JsonObject).toPlan()
    }
    suspend fun exerciseGuideV2121(exercise: ExerciseInfo, language: String, requestFallbackImage: Boolean): ExerciseAiGuideV2121 {
        val g = call("POST", "/ai/exercise-guide", buildJsonObject {
            put("id", exercise.id); put("name", exercise.name); put("primaryMuscle", exercise.primaryMuscle)
            put("secondaryMuscles", JsonArray(exercise.secondaryMuscles.map(::JsonPrimitive))); put("equipment", exercise.equipment)
            put("language", language); put("requestFallbackImage", requestFallbackImage)
        }) as JsonObject
        return ExerciseAiGuideV2121(
            g.str("shortSummary"), g.str("primaryMuscle"), g.strs("secondaryMuscles"), g.str("whyTheseMusclesWork"), g.strs("setup"), g.strs("execution"),
            g.str("breathing"), g.str("tempo"), g.str("rangeOfMotion"), g.strs("formCues"), g.strs("commonMistakes"), g.strs("safetyNotes"),
            g.strs("easierVariations"), g.strs("harderVariations"), g.str("gripStanceNotes"), g.str("imageUrl"), g.str("imageSource"), g.str("model"), g.bool("cached"),
        )
    }
    suspend fun homeRuntimeV2120(): HomeRuntimeV2120 = (call("GET", "/home/runtime") as JsonObject).let {
        HomeRuntimeV2120(
            it.long("revision"), it.bool("gymTipsEnabled", true), it.bool("workoutVideoFinderEnabled", true), it.bool("feedbackCollapsedDefault", true),
            it.int("gymTipCount", 5), it.strs("workoutVideoTypes").ifEmpty { HomeRuntimeV2120().workoutVideoTypes },
        )
    }
    suspend fun homeGymTipsV2120(count: Int): List<HomeGymTipV2120> = ((call("GET", "/home/tips?count=$count") as? JsonArray) ?: JsonArray(emptyList()))
        .mapNotNull { it as? JsonObject }
        .map { HomeGymTipV2120(it.str("id"), it.str("title"), it.str("summary"), it.str("detail"), it.str("sourceOrg"), it.str("sourceUrl"), it.str("evidenceLabel"), it.str("source")) }
    suspend fun latestWorkoutVideoV2120(style: String): WorkoutVideoV2120 = (call("GET", "/home/video?style=" + enc(style)) as JsonObject).let {
        WorkoutVideoV2120(it.bool("found"), it.str("title"), it.str("channelTitle"), it.str("publishedAt"), it.str("videoUrl"), it.str("searchUrl"), it.bool("cached"))
    }

    // ── wire helpers ────────────────────────────────
    private suspend fun request(method: String, path: String, body: JsonElement? = null, bytes: ByteArray? = null): ByteArray = withContext(Dispatchers.IO) {
        val c = URL(baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
        try {
            c.requestMethod = method
            c.connectTimeout = 15_000
            c.readTimeout = 90_000
            session?.let { c.setRequestProperty("Authorization", "Bearer ${it.accessToken}") }
            val out = bytes ?: body?.toString()?.toByteArray()
            if (out != null) {
                c.doOutput = true
                c.setRequestProperty("Content-Type", if (bytes != null) "application/octet-stream" else "application/json")
                c.outputStream.use { it.write(out) }
            }
            val code = c.responseCode
            if (code >= 400) throw Exception(errorText(c.errorStream?.use { it.readBytes().decodeToString() }.orEmpty(), code))
            c.inputStream.use { it.readBytes() }
        } finally {
            c.disconnect()
        }
    }

    private suspend fun call(method: String, path: String, body: JsonElement? = null): JsonElement =
        request(method, path, body).decodeToString().let { if (it.isBlank()) JsonNull else Json.parseToJsonElement(it) }

    private suspend fun rows(table: String, vararg query: Pair<String, String>): List<JsonObject> =
        ((call("GET", "/rest/$table?" + query.joinToString("&") { "${enc(it.first)}=${enc(it.second)}" }) as? JsonArray) ?: JsonArray(emptyList()))
            .mapNotNull { it as? JsonObject }

    private suspend fun save(table: String, row: JsonObject): JsonObject = call("POST", "/rest/$table", row) as JsonObject

    private suspend fun logs(clientId: String) = rows("logs", "clientId" to clientId, "order" to "completedAt.desc")

    private suspend fun auth(kind: String, email: String, password: String): AuthSession? {
        val o = call("POST", "/auth/$kind", buildJsonObject { put("email", email.trim()); put("password", password) }) as JsonObject
        if (o.str("accessToken").isBlank()) return null
        return AuthSession(o.str("accessToken"), o.str("refreshToken"), o.str("userId"), o.str("email")).also { session = it }
    }

    /** Stores the Uri's bytes under folder/<random>.<type>; returns the storage path. */
    private suspend fun upload(folder: String, uri: Uri): String {
        val resolver = context.contentResolver
        val data = withContext(Dispatchers.IO) { resolver.openInputStream(uri)?.use { it.readBytes() } } ?: throw Exception("Could not read the file")
        val path = "$folder/${UUID.randomUUID()}.${resolver.getType(uri).orEmpty().substringAfter('/').ifBlank { "bin" }}"
        request("PUT", storageUrlPath(path), bytes = data)
        return path
    }

    private fun errorText(text: String, code: Int): String =
        runCatching { (Json.parseToJsonElement(text) as JsonObject).let { o -> listOf("error", "message", "msg", "error_description").map { o.str(it) }.first { it.isNotBlank() } } }
            .getOrNull() ?: text.take(200).ifBlank { "Request failed (HTTP $code)" }

    private fun checkpointId(startedAt: Long) = "${session?.userId.orEmpty()}:$startedAt"
    private fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")
    private fun storageUrlPath(path: String) = "/storage/" + path.split('/').joinToString("/") { enc(it) }
    private fun iso(ms: Long): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))

    // ── row parsers (camelCase keys equal to the field names; plans use JsonObject.toPlan) ──
    private fun JsonObject.dbl(k: String): Double? = (this[k] as? JsonPrimitive)?.doubleOrNull
    private fun JsonObject.strs(k: String): List<String> = (this[k] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull } ?: emptyList()
    private fun JsonObject.text(k: String): String = when (val v = this[k]) { null, JsonNull -> ""; is JsonPrimitive -> v.content; else -> v.toString() }
    private fun JsonObject.optInt(k: String): Int? = (this[k] as? JsonPrimitive)?.intOrNull

    private fun JsonObject.toClient() = ClientProfile(
        str("id"), str("displayName"), str("email").ifBlank { null }, str("status"), str("inviteCode"),
        str("goals"), str("restrictions"), str("coachNotes"), text("profileData"), str("accountSource"),
    )
    private fun JsonObject.toVideo() = VideoItem(str("id"), str("clientId"), str("exerciseName"), str("clientNote"), str("status"), str("coachFeedback"), str("storagePath"), str("createdAt"))
    private fun JsonObject.toRequest() = SessionRequest(str("id"), str("clientId"), str("productId"), str("status"), str("clientNote"), str("coachNote"), str("preferredStart"), str("createdAt"))
    private fun JsonObject.toInjury() = InjuryRecord(
        id = str("id"), clientId = str("clientId"), bodyArea = str("bodyArea"), side = str("side").ifBlank { "bilateral" }, problemName = str("problemName"),
        painLevel = int("painLevel"), dateStarted = str("dateStarted"), status = str("status").ifBlank { "active" },
        aggravatingMovements = str("aggravatingMovements"), exercisesToAvoid = str("exercisesToAvoid"), notes = str("notes"), photoPath = str("photoPath"),
        coachingNotes = str("coachingNotes"), trainingRestrictions = str("trainingRestrictions"),
    )
    private fun JsonObject.toFeedback() = TrainingFeedbackV214(
        str("id"), str("clientId"), str("sourceKey"), str("kind"), str("planId"), str("workoutLogId"), str("workoutName"), str("exerciseKey"),
        str("exerciseName"), str("category"), optInt("rating"), str("difficulty"), optInt("energy"), bool("pain"), str("painArea"),
        optInt("painScore"), str("note"), str("status"), str("trainerReply"), str("createdAt"),
    )

    private fun planJson(id: String, title: String, focus: String, notes: String, exercises: List<PlanExercise>, date: String, clientId: String?) = buildJsonObject {
        if (id.isNotBlank()) put("id", id)
        put("title", title); put("focus", focus); put("notes", notes); put("workout_date", date)
        if (clientId != null) put("client_id", clientId)
        put("exercises", JsonArray(exercises.map { exerciseJson(it) }))
    }
}
