/*
 * Compose screens for browsing the exercise catalog, opening one exercise, and listing progress.
 * The library screen holds the search text and four filters. It recomputes matching catalog rows,
 * shows them 100 at a time, and after a 350 ms pause fetches remote matches when the query has at
 * least two characters and media is enabled. Choosing a row writes the shared selected state, and
 * the library then draws ExerciseInfoV210 in its place until back clears it. The info screen runs
 * one effect per exercise, media setting and language: it loads media, then its bitmap, then a
 * backend guide that may supply a fallback image, writing states that the list items read. The
 * progress screen lists catalog exercises that have any stored stat, sorted by estimated 1RM.
 */
package com.brilelin.performance.core

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Library screen. Local rows come from the catalog search and are paged; remote rows come from a
 * debounced search and are shown after the local rows, minus any whose name matches a local row.
 */
@Composable
fun ExerciseLibraryV210(
    store: LocalStore,
    backend: JohnixBackend,
    mediaRepo: ExerciseMediaRepository,
    lang: Language,
    accent: Color
) {
    var query by remember { mutableStateOf("") }
    var muscle by remember { mutableStateOf<String?>(null) }
    var pickerOpen by remember { mutableStateOf(false) }
    var equipment by remember { mutableStateOf<String?>(null) }
    var region by remember { mutableStateOf<String?>(null) }
    var type by remember { mutableStateOf<String?>(null) }
    // Kept as a State object so the select actions can write it directly; `selected` only
    // delegates to it.
    val selectedState = remember { mutableStateOf<ExerciseInfo?>(null) }
    var selected by selectedState
    var remoteResults by remember { mutableStateOf(emptyList<ExerciseMeta>()) }
    // Paging restarts whenever the search text or a filter changes.
    var visibleLibraryCount by remember(query, muscle, equipment, region, type) { mutableIntStateOf(100) }
    // The picker dialog sits on top of the list. Choosing a muscle sets the filter and closes the
    // picker in one callback.
    if (pickerOpen) {
        BodyMapPickerV2111(accent, muscle, { muscle = it; pickerOpen = false }, { pickerOpen = false })
    }
    // Copied to a local val because a delegated property cannot be smart cast to non-null.
    val ex = selected
    if (ex != null) {
        ExerciseInfoV210(ex, store, backend, mediaRepo, lang, accent) { selected = null }
        // Returning early drops everything below from composition, so the remembered rows and the
        // search effect are recreated when the detail is closed. State remembered above this line,
        // including the page count, survives.
        return
    }
    // Recomputed only when the query or one of the four filters changes, not on each
    // recomposition.
    val rows = remember(query, muscle, equipment, region, type) {
        ExerciseCatalog.search(query, muscle, equipment, region, type, Int.MAX_VALUE, 0)
    }
    // Example: 250 rows and a count of 100 show 100 rows. Two more clicks raise the count to 300,
    // which is capped at 250, and the button disappears.
    val visibleRows = remember(rows, visibleLibraryCount) {
        rows.take(visibleLibraryCount.coerceAtMost(rows.size))
    }
    // Names are trimmed and lowercased with Locale.ROOT, so " Bench Press" and "bench press" match
    // on any device locale.
    val localNames = remember(rows) {
        rows.map { it.name.trim().lowercase(Locale.ROOT) }.toSet()
    }
    // Remote results whose name matches a local exercise are hidden.
    val visibleRemoteResults = remember(remoteResults, localNames) {
        remoteResults.filterNot { it.name.trim().lowercase(Locale.ROOT) in localNames }
    }
    // Each change of query, media setting or language cancels the running search and starts a new
    // one, so the 350 ms delay works as a debounce. Results are cleared first, so stale hits never
    // show for a new query. For example, "b" trims to one character and stops with an empty list.
    LaunchedEffect(query, store.mediaEnabled(), lang) {
        remoteResults = emptyList()
        val trimmedQuery = query.trim()
        if (trimmedQuery.length < 2 || !store.mediaEnabled()) return@LaunchedEffect
        delay(350)
        // A timeout gives null and an error gives a failure; both end as an empty list.
        remoteResults = runCatching {
            withTimeoutOrNull(12_000) {
                remoteSearchPage(mediaRepo, trimmedQuery, lang)
            }?.items ?: emptyList()
        }.getOrDefault(emptyList())
    }
    Column(Modifier.fillMaxSize().padding(14.dp)) {
        Text("EXERCISE LIBRARY", fontSize = 27.sp, fontWeight = FontWeight.Black)
        // Counts the whole catalog, not the filtered rows.
        Text("${ExerciseCatalog.all.size} exercises", color = v210Muted, fontSize = 11.sp)
        OutlinedTextField(
            value = query,
            onValueChange = { 
                query = it
            },
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            singleLine = true,
            label = { Text("Search") },
            leadingIcon = { Icon(Icons.Default.Search, null) }
        )
        // Each filter gets its own setter. Clearing goes through the same setters with null.
        LibraryFiltersV210(lang, muscle, equipment, region, type, { muscle = it }, { equipment = it }, { region = it }, { type = it })
        OutlinedButton(onClick = { pickerOpen = true }, modifier = Modifier.fillMaxWidth().height(42.dp)) { Text("Body map") }
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            items(visibleRows, key = { it.id }) { exercise ->
                ExerciseSearchCardV210(exercise.name, "${exercise.primaryMuscle} • ${exercise.equipment} • ${exercise.bodyRegion} • ${exercise.movementCategory}", accent, ExerciseSelectAction(exercise, selectedState))
            }
            // Shown only while rows remain hidden. The label shows how many are visible out of the
            // total, e.g. "100 / 250".
            if (visibleRows.size < rows.size) {
                // The key includes the visible count, so each page's button is a new item.
                item(key = "local_more_${visibleRows.size}") {
                    OutlinedButton(
                        onClick = { visibleLibraryCount += 100 },
                        modifier = Modifier.fillMaxWidth().padding(top = 2.dp)
                    ) {
                        Text("Show more (${visibleRows.size} / ${rows.size})", color = accent)
                    }
                }
            }
            // Prefixing "remote:" keeps these keys distinct from local exercise ids in the same
            // LazyColumn, which requires unique keys.
            items(visibleRemoteResults, key = { "remote:" + it.id }) { meta ->
                // A remote hit opens as a catalog entry built from its metadata, with its id reused.
                RemoteExerciseSearchCardV210(meta, mediaRepo, accent, ExerciseMetaSelectAction(meta, selectedState))
            }
        }
    }
}

/**
 * Filter row of four chips and an optional clear chip. Tapping a chip opens a single-choice dialog
 * for that filter.
 */
@Composable
private fun LibraryFiltersV210(
    lang: Language,
    muscle: String?,
    equipment: String?,
    region: String?,
    type: String?,
    setMuscle: (String?) -> Unit,
    setEquipment: (String?) -> Unit,
    setRegion: (String?) -> Unit,
    setType: (String?) -> Unit
) {
    // Null means no dialog is open. The values used are "muscle", "equipment", "region" and
    // "type"; any other value falls into the type branches below.
    var openFilter by remember { mutableStateOf<String?>(null) }
    Row(
        Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The chip shows the chosen value, or the filter's title when nothing is chosen.
        LibraryFilterChipV214(
            selected = muscle != null,
            label = muscle ?: T.s(lang, "muscle"),
            onClick = { openFilter = "muscle" }
        )
        LibraryFilterChipV214(
            selected = equipment != null,
            label = equipment ?: T.s(lang, "equipment"),
            onClick = { openFilter = "equipment" }
        )
        LibraryFilterChipV214(
            selected = region != null,
            label = region ?: T.s(lang, "body_region"),
            onClick = { openFilter = "region" }
        )
        LibraryFilterChipV214(
            selected = type != null,
            label = type ?: T.s(lang, "exercise_type"),
            onClick = { openFilter = "type" }
        )
        // Shown only when at least one filter is set. It resets all four at once; no single filter
        // can be unset on its own.
        if (listOf(muscle, equipment, region, type).any { it != null }) {
            AssistChip(
                onClick = {
                    setMuscle(null)
                    setEquipment(null)
                    setRegion(null)
                    setType(null)
                },
                label = { Text(T.s(lang, "clear"), maxLines = 1) },
                modifier = Modifier.height(40.dp)
            )
        }
    }

    // The same kind string picks the options, the title and the setter, so these three `when`
    // blocks must be kept in step.
    openFilter?.let { kind ->
        val options = when (kind) {
            "muscle" -> ExerciseCatalog.muscles
            "equipment" -> ExerciseCatalog.equipments
            "region" -> ExerciseCatalog.bodyRegions
            else -> ExerciseCatalog.movementTypes
        }
        val title = when (kind) {
            "muscle" -> T.s(lang, "muscle")
            "equipment" -> T.s(lang, "equipment")
            "region" -> T.s(lang, "body_region")
            else -> T.s(lang, "exercise_type")
        }
        // Dismissing or pressing close leaves the current value unchanged. Picking an option sets
        // it and closes the dialog.
        AlertDialog(
            onDismissRequest = { openFilter = null },
            confirmButton = {
                TextButton(onClick = { openFilter = null }) {
                    Text(T.s(lang, "close"))
                }
            },
            title = { Text(T.s(lang, "choose") + " " + title) },
            text = {
                LazyColumn(Modifier.heightIn(max = 420.dp)) {
                    // One full-width button per catalog option. The list is capped at 420 dp tall
                    // and scrolls beyond that.
                    items(options) { option ->
                        TextButton(
                            onClick = {
                                when (kind) {
                                    "muscle" -> setMuscle(option)
                                    "equipment" -> setEquipment(option)
                                    "region" -> setRegion(option)
                                    else -> setType(option)
                                }
                                openFilter = null
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(option)
                        }
                    }
                }
            }
        )
    }
}

/**
 * A fixed width of 132 dp keeps all chips the same size. Longer labels are cut to one line.
 */
@Composable
private fun LibraryFilterChipV214(
    selected: Boolean,
    label: String,
    onClick: () -> Unit
) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label, fontSize = 11.sp, maxLines = 1) },
        modifier = Modifier.width(132.dp).height(40.dp),
        shape = RoundedCornerShape(20.dp)
    )
}

/**
 * Whole card is the click target. The subtitle is the pre-joined text passed by the caller.
 */
@Composable private fun ExerciseSearchCardV210(name:String,sub:String,accent:Color,onClick:()->Unit){Card(Modifier.fillMaxWidth().clickable(onClick=onClick),colors=CardDefaults.cardColors(containerColor=v210Panel)){Row(Modifier.padding(11.dp),verticalAlignment=Alignment.CenterVertically){Icon(Icons.Default.FitnessCenter,null,tint=accent);Spacer(Modifier.width(9.dp));Column(Modifier.weight(1f)){Text(name,fontWeight=FontWeight.Bold);Text(sub,color=v210Muted,fontSize=10.sp)};Icon(Icons.Default.ChevronRight,null)}}}
/**
 * Remote hit card. The subtitle shows only primary muscle and equipment, joined with a bullet.
 */
@Composable private fun RemoteExerciseSearchCardV210(
    meta: ExerciseMeta,
    repo: ExerciseMediaRepository,
    accent: Color,
    onClick: () -> Unit
) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick), colors = CardDefaults.cardColors(containerColor = v210Panel)) {
        Row(Modifier.padding(11.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.FitnessCenter, null, tint = accent)
            Spacer(Modifier.width(9.dp))
            Column(Modifier.weight(1f)) {
                Text(meta.name, fontWeight = FontWeight.Bold)
                Text(meta.primaryMuscle + " • " + meta.equipment, color = v210Muted, fontSize = 10.sp)
            }
            Icon(Icons.Default.ChevronRight, null)
        }
    }
}

/**
 * Detail screen for one exercise. It shows stored stats, loaded media, and a backend guide; each
 * child item reads the states the effect below writes.
 */
@Composable
fun ExerciseInfoV210(exercise: ExerciseInfo, store: LocalStore, backend: JohnixBackend, mediaRepo: ExerciseMediaRepository, lang: Language, accent: Color, onBack: () -> Unit) {
    val context = LocalContext.current
    // Every remember here is keyed on the exercise id, so showing a different exercise starts from
    // empty media, image, guide and error.
    val mediaState = remember(exercise.id) { mutableStateOf<ExerciseMedia?>(null) }
    var media by mediaState
    var loading by remember(exercise.id) { mutableStateOf(false) }
    var mediaRequested by remember(exercise.id) { mutableStateOf(false) }
    var image by remember(exercise.id) { mutableStateOf<Bitmap?>(null) }
    // Guide, guide-loading and error are kept as State objects because the panel, media and error
    // items take the state itself.
    val aiGuideState = remember(exercise.id) { mutableStateOf<ExerciseAiGuideV2121?>(null) }
    var aiGuide by aiGuideState
    val aiLoadingState = remember(exercise.id) { mutableStateOf(false) }
    var aiLoading by aiLoadingState
    val aiErrorState = remember(exercise.id) { mutableStateOf("") }
    var aiError by aiErrorState
    // Read directly from the store on each recomposition, not remembered.
    val stats = store.historicalStats(exercise.name)
    val units = store.units()
    val unit = weightUnit(units)
    // System back calls the same callback as the header arrow, so the library clears its selection
    // either way.
    BackHandler(onBack = onBack)
    LaunchedEffect(exercise.id, store.mediaEnabled(), lang) {
        // Reset first so a restart after a language or media toggle never shows the previous run's
        // guide or error.
        aiGuide = null
        aiError = ""
        // With media off, the section shows the disabled message, but a guide is still requested
        // below.
        if (!store.mediaEnabled()) {
            mediaRequested = false
            media = null
            image = null
        } else {
            loading = true
            mediaRequested = true
            // A failed fetch or the 15 s timeout leaves media null; a cancelled run stops here. A
            // bitmap is then attempted only for a non-blank URL.
            val loadedMedia = runCatching {
                withTimeoutOrNull(15_000) {
                    mediaRepo.mediaFor(exercise.toMeta(), lang.tag)
                }
            }.onFailure { if (it is CancellationException) throw it }.getOrNull()
            media = loadedMedia
            // A blank or missing image URL skips the bitmap fetch. A timeout leaves the image
            // null.
            loadedMedia?.imageUrl?.takeIf { it.isNotBlank() }?.let {
                image = withTimeoutOrNull(15_000) {
                    mediaRepo.bitmap(it)
                }
            }
            loading = false
        }

        // Ask the backend for a guide; a fallback image is requested only
        // when media is enabled and no bitmap could be loaded.
        aiLoading = true
        runCatching {
            // Example: media on and no bitmap loaded gives true; media off always gives false.
            val requestFallbackImage = store.mediaEnabled() && image == null
            backend.exerciseGuideV2121(exercise, lang.tag, requestFallbackImage)
        }.onSuccess { guide ->
            aiGuide = guide
            // A fallback bitmap is fetched only if no image exists yet and the guide carries a
            // URL, with a longer 20 s timeout.
            if (image == null && guide.imageUrl.isNotBlank()) {
                image = withTimeoutOrNull(20_000) {
                    mediaRepo.bitmap(guide.imageUrl)
                }
            }
        }.onFailure {
            // A cancelled run (the effect restarted) stops here; any other failure shows this fixed
            // message and leaves the guide null.
            if (it is CancellationException) throw it
            aiError = "Astra info is temporarily unavailable."
        }
        // Reached after success or a non-cancellation failure, so loading never stays true except
        // when the run is cancelled.
        aiLoading = false
    }

    // Item order is header, stats, image, attribution, panel, media, guide, error, then the
    // reference button.
    LazyColumn(Modifier.fillMaxSize().padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item { ExerciseInfoHeader(onBack, lang, exercise, accent) }
        item { ExerciseStatsRow(stats, units, unit) }
        item { ExerciseMediaSection(exercise, accent, lang, image, loading, aiLoading, mediaRequested) }
        // Added only when loaded media carries attribution.
        media?.attribution?.let { attribution -> item { MediaAttributionV210(attribution, lang) } }
        item { ExerciseInfoV210Panel(lang, accent, exercise, aiGuideState) }
        item { ExerciseInfoV210Media(lang, accent, mediaState, aiGuideState, aiLoadingState) }
        aiGuide?.let { guide -> item { ExerciseInfoV210Guide(guide, accent) } }
        if (aiError.isNotBlank()) item { ExerciseInfoV210Error(aiErrorState) }
        // The external reference button appears only when the store setting allows it.
        if (store.externalReferenceEnabled()) {
            item { ExerciseInfoButtonItem(exercise, context, lang) }
        }
    }
}

@Composable
private fun ExerciseInfoHeader(onBack: () -> Unit, lang: Language, exercise: ExerciseInfo, accent: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = T.s(lang, "back")) }
        Column(Modifier.weight(1f)) {
            Text(exercise.name, fontSize = 24.sp, fontWeight = FontWeight.Black)
            // The muscles line is omitted when blank.
            if (exercise.muscles.isNotBlank()) Text(exercise.muscles, color = accent, fontSize = 11.sp)
        }
    }
}

/** Stored history of the exercise: estimated 1RM, weight PR, rep PR and best-set volume. */
@Composable
private fun ExerciseStatsRow(stats: ExerciseStats, units: String, unit: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // All four tiles share the gold colour and equal weight, so each takes a quarter of the
        // row.
        ExerciseStatV210("Est. 1RM", weightTextV210(stats.estimated1Rm, units, unit), v210Gold, Modifier.weight(1f))
        ExerciseStatV210("Weight PR", weightTextV210(stats.weightPr, units, unit), v210Gold, Modifier.weight(1f))
        // Rep PR is a count, so it is shown without a unit.
        ExerciseStatV210("Rep PR", if (stats.repPr > 0) stats.repPr.toString() else "—", v210Gold, Modifier.weight(1f))
        ExerciseStatV210("Volume", weightTextV210(stats.bestSetVolume, units, unit), v210Gold, Modifier.weight(1f))
    }
}

/** Zero means no history yet and shows a dash; weights are stored in kg and shown in the chosen unit. */
private fun weightTextV210(kg: Double, units: String, unit: String): String =
    if (kg > 0.0) "${formatWeight(kg, units)} $unit" else "—"

/** The exercise image, or why there is none: media switched off, still loading, or nothing found. */
@Composable
private fun ExerciseMediaSection(exercise: ExerciseInfo, accent: Color, lang: Language, image: Bitmap?, loading: Boolean, aiLoading: Boolean, mediaRequested: Boolean) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = v210Panel)) {
        // Branch order matters. An image always wins, even one loaded after media was switched
        // off. Otherwise, the disabled text beats loading. Example: media requested, media load
        // finished, guide still loading, no image gives the loading text.
        when {
            image != null -> Image(
                bitmap = image.asImageBitmap(),
                contentDescription = exercise.name,
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxWidth().heightIn(max = 260.dp).padding(8.dp)
            )
            !mediaRequested -> Text(T.s(lang, "online_media_disabled"), modifier = Modifier.padding(13.dp), color = v210Muted, fontSize = 11.sp)
            loading || aiLoading -> Text(T.s(lang, "loading_media"), modifier = Modifier.padding(13.dp), color = v210Muted, fontSize = 11.sp)
            else -> Box(Modifier.fillMaxWidth().height(110.dp), contentAlignment = Alignment.Center) {
                // Placeholder once loading is over and no image was found.
                Icon(Icons.Default.FitnessCenter, null, tint = accent.copy(alpha = .5f), modifier = Modifier.size(44.dp))
            }
        }
    }
}

/** Provider, licence and author of the media shown. */
@Composable
private fun MediaAttributionV210(attribution: MediaAttribution, lang: Language) {
    // The provider part is always present; licence and author are dropped when blank. Example: a
    // blank licence gives only the source and author parts, joined by a bullet.
    val parts = listOf(
        T.s(lang, "source") + ": " + attribution.provider,
        attribution.license.takeIf { it.isNotBlank() }?.let { T.s(lang, "license") + ": " + it },
        attribution.author.takeIf { it.isNotBlank() }?.let { T.s(lang, "author") + ": " + it }
    )
    Text(parts.filterNotNull().joinToString(" • "), color = v210Muted, fontSize = 9.sp)
}

/**
 * Stat tile: value over label, on a 10% alpha tint of the given colour.
 */
@Composable private fun ExerciseStatV210(label:String,value:String,accent:Color,modifier:Modifier){Surface(modifier=modifier,shape=RoundedCornerShape(10.dp),color=accent.copy(alpha=.1f)){Column(Modifier.padding(8.dp),horizontalAlignment=Alignment.CenterHorizontally){Text(value,color=accent,fontSize=12.sp,fontWeight=FontWeight.Black);Text(label,color=v210Muted,fontSize=8.sp)}}}

/**
 * Progress screen. Each catalog exercise is paired with its stored stats; those with no 1RM,
 * weight PR or rep PR are left out.
 */
@Composable fun ProgressV210(store:LocalStore,lang:Language,accent:Color){
    val units=store.units();val unit=weightUnit(units)
    // Best-set volume is not part of the filter. The sort is stable, so equal estimates keep
    // catalog order, and rep-only exercises (1RM 0) go last.
    val rows=ExerciseCatalog.all.map{it to store.historicalStats(it.name)}.filter{it.second.estimated1Rm>0||it.second.weightPr>0||it.second.repPr>0}.sortedByDescending{it.second.estimated1Rm}
    // The header is always shown; the empty-state text is added only when no exercise has stats.
    LazyColumn(Modifier.fillMaxSize().padding(14.dp),verticalArrangement=Arrangement.spacedBy(6.dp)){item{ProgressHeader(lang)};if(rows.isEmpty())item{ProgressEmptyState(lang)};items(rows,key={it.first.id}){row->ProgressRow(row,units,unit,accent)}}
}

@Composable
private fun ProgressHeader(lang: Language) {
    Text(T.s(lang, "progress").uppercase(), fontSize = 27.sp, fontWeight = FontWeight.Black)
    Text(T.s(lang, "progress_baselines"), color = v210Muted, fontSize = 11.sp)
}

@Composable
private fun ProgressEmptyState(lang: Language) {
    Text(T.s(lang, "no_completed_data"), modifier = Modifier.padding(top = 12.dp), color = v210Muted)
}

/**
 * One card per exercise with three tiles in the accent colour; volume is not shown here.
 */
@Composable
private fun ProgressRow(row: Pair<ExerciseInfo, ExerciseStats>, units: String, unit: String, accent: Color) {
    val (exercise, stats) = row
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = v210Panel)) {
        Column(Modifier.padding(11.dp)) {
            Text(exercise.name, fontWeight = FontWeight.Bold)
            // The primary muscle line is omitted when blank.
            if (exercise.primaryMuscle.isNotBlank()) Text(exercise.primaryMuscle, color = v210Muted, fontSize = 10.sp)
            Row(Modifier.fillMaxWidth().padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                ExerciseStatV210("Est. 1RM", weightTextV210(stats.estimated1Rm, units, unit), accent, Modifier.weight(1f))
                ExerciseStatV210("Weight PR", weightTextV210(stats.weightPr, units, unit), accent, Modifier.weight(1f))
                ExerciseStatV210("Rep PR", if (stats.repPr > 0) stats.repPr.toString() else "—", accent, Modifier.weight(1f))
            }
        }
    }
}
