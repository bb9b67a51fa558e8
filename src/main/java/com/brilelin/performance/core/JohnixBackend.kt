package com.brilelin.performance.core

import android.content.Context
import android.net.Uri
import kotlinx.serialization.json.JsonObject

/**
 * The app's client of the Johnix service. SKELETON: the signatures are the contract that the
 * screens call; the bodies are being written (HttpURLConnection + kotlinx-serialization).
 * The base URL is one setting: the system property "johnix.backend.url".
 */
class JohnixBackend(private val context: Context, val baseUrl: String = System.getProperty("johnix.backend.url") ?: "http://localhost:8787") {
    /** The signed-in account; every call but sign-in/sign-up sends its token. */
    var session: AuthSession? = null

    // Authentication
    suspend fun signIn(email: String, password: String): AuthSession? = TODO()
    suspend fun signUp(email: String, password: String): AuthSession? = TODO()

    // Sync (smartSync)
    suspend fun myClientProfile(): ClientProfile? = TODO()
    suspend fun clients(): List<ClientProfile> = TODO()
    suspend fun trainerPlans(): List<WorkoutPlan> = TODO()
    suspend fun chatBinding(): ChatBinding? = TODO()
    suspend fun coachProfile(): JohnixProfile? = TODO()
    suspend fun coachCheck(): Boolean = TODO()

    // Trainer plans and assignment
    suspend fun createTrainerPlan(title: String, focus: String, notes: String, exercises: List<PlanExercise>, date: String): WorkoutPlan = TODO()
    suspend fun updateTrainerPlan(id: String, title: String, focus: String, notes: String, exercises: List<PlanExercise>, date: String): WorkoutPlan = TODO()
    suspend fun assignClientPlan(clientId: String, title: String, focus: String, notes: String, exercises: List<PlanExercise>, date: String): WorkoutPlan = TODO()
    suspend fun assignExistingPlan(clientId: String, plan: WorkoutPlan): WorkoutPlan = TODO()
    suspend fun assignWorkout(clientId: String, planId: String): WorkoutPlan = TODO()
    suspend fun trainerWorkoutLibraryV2119(): List<WorkoutPlan> = TODO()

    // Client dossier
    suspend fun latestClientCheckIn(clientId: String): ClientCheckIn? = TODO()
    suspend fun allClientPlans(clientId: String): List<WorkoutPlan> = TODO()
    suspend fun clientLogs(clientId: String): List<ClientLogSummary> = TODO()
    suspend fun videos(clientId: String): List<VideoItem> = TODO()
    suspend fun clientExerciseNotes(clientId: String): List<ExerciseNoteSummary> = TODO()

    // Injuries
    suspend fun injuries(clientId: String): List<InjuryRecord> = TODO()
    /** Inserts when id is blank, else updates; returns the saved row with its id. */
    suspend fun saveInjury(injury: InjuryRecord): InjuryRecord = TODO()
    suspend fun deleteInjury(id: String): Unit = TODO()
    suspend fun saveInjuryCoachNote(injuryId: String, coachingNotes: String, trainingRestrictions: String): InjuryCoachNote = TODO()
    /** Uploads an image or PDF; returns the storage path for InjuryRecord.photoPath. */
    suspend fun uploadInjuryPhoto(clientId: String, uri: Uri): String = TODO()
    suspend fun injuryPhotoBytes(path: String): ByteArray = TODO()

    // Feedback
    suspend fun submitTrainingFeedback(clientId: String, sourceKey: String, kind: String, planId: String, workoutLogId: String, workoutName: String, exerciseKey: String, exerciseName: String, category: String, rating: Int?, difficulty: String, energy: Int?, pain: Boolean, painArea: String, painScore: Int?, note: String): TrainingFeedbackV214 = TODO()
    suspend fun submitTrainingFeedback(feedback: TrainingFeedbackV214): TrainingFeedbackV214 = TODO()
    suspend fun submitAppFeedback(clientId: String, sourceKey: String, kind: String, rating: Int, note: String): Unit = TODO()
    /** status "open"/"acknowledged"/"resolved"; clientId null = every client. */
    suspend fun trainingFeedback(status: String, clientId: String?, limit: Int): List<TrainingFeedbackV214> = TODO()
    suspend fun updateTrainingFeedback(id: String, status: String, reply: String): Unit = TODO()

    // Booking
    suspend fun sessionProducts(): List<SessionProduct> = TODO()
    /** Trainer: every request; client: their own. */
    suspend fun sessionRequests(): List<SessionRequest> = TODO()
    suspend fun requestSession(clientId: String, productId: String, note: String): SessionRequest = TODO()
    suspend fun updateSessionRequest(id: String, status: String, coachNote: String): Unit = TODO()

    // Technique videos
    suspend fun uploadVideo(clientId: String, uri: Uri, exerciseName: String, note: String): VideoItem = TODO()
    suspend fun reviewVideo(id: String, feedback: String): Unit = TODO()

    // Workouts
    /** Returns the workout-log id. */
    suspend fun saveWorkout(run: WorkoutRun, client: ClientProfile?): String = TODO()
    suspend fun watchPush(run: WorkoutRun): Unit = TODO()
    suspend fun saveWorkoutCheckpointV2114(startedAt: Long, snapshot: String): Unit = TODO()
    suspend fun clearWorkoutCheckpointV2114(startedAt: Long): Unit = TODO()
    suspend fun diagnosticV2117(event: String, payload: JsonObject): Unit = TODO()
    /** The newest completed workout (of the client, or of any client for the trainer). */
    suspend fun latestCompletedWorkoutV2118(clientId: String?): CompletedWorkoutSummaryV2118? = TODO()

    // AI, discovery and home config
    suspend fun generateWorkoutPlan(prompt: String, useTools: Boolean): Result<WorkoutPlan> = TODO()
    suspend fun exerciseGuideV2121(exercise: ExerciseInfo, language: String, requestFallbackImage: Boolean): ExerciseAiGuideV2121 = TODO()
    suspend fun homeRuntimeV2120(): HomeRuntimeV2120 = TODO()
    suspend fun homeGymTipsV2120(count: Int): List<HomeGymTipV2120> = TODO()
    suspend fun latestWorkoutVideoV2120(style: String): WorkoutVideoV2120 = TODO()
}
