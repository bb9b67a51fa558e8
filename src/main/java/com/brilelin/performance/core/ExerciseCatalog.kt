/*
 * Builds a fixed exercise catalog from grouped, pipe-separated name lists and serves lookups,
 * filter facets and paged searches over it. Each Group's shared attributes are copied onto every
 * exercise named in its names string. That list is merged with ExpandedExerciseCatalog.all(), cut
 * to one entry per case-insensitive name, and sorted into the lazy `all` list. Every other member
 * reads `all`, so the first call to any of them builds the whole catalog, and the result is reused
 * after that. Names that are not in the catalog still resolve, into a custom entry that is not
 * stored.
 */
package com.brilelin.performance.core

object ExerciseCatalog {
    /**
     * Holds the attributes shared by a run of exercises: primary and secondary muscles, region,
     * equipment text, movement type, and a '|'-separated string of the exercise names that share
     * them.
     */
    private data class Group(
        val primary: String,
        val secondary: List<String>,
        val region: String,
        val equipment: String,
        val type: String,
        val names: String
    )

    /**
     * The order of the groups decides which entry is kept when a name is repeated, because `all`
     * keeps the first occurrence. For example, "Cable Kickback" is listed under Glutes and again
     * under Triceps, so the Glutes entry is kept. In the same way "Bottoms-Up Kettlebell Carry"
     * stays under Grip rather than Rotator cuff, and "Adductor Rockback" stays under Glute medius
     * rather than Mobility.
     */
    private val groups = listOf(
        Group("Chest", listOf("Triceps", "Front delts"), "Upper body", "Barbell / Smith / Machine", "Press", "Barbell Bench Press|Close-Grip Bench Press|Wide-Grip Bench Press|Paused Bench Press|Spoto Press|Floor Press|Incline Barbell Press|Decline Barbell Press|Smith Machine Bench Press|Smith Machine Incline Press|Smith Machine Decline Press|Machine Chest Press|Plate-Loaded Chest Press|Incline Machine Press|Decline Machine Press"),
        Group("Chest", listOf("Triceps", "Front delts"), "Upper body", "Dumbbells / Cable / Bodyweight", "Press", "Dumbbell Bench Press|Incline Dumbbell Press|Decline Dumbbell Press|Neutral-Grip Dumbbell Press|Dumbbell Floor Press|Single-Arm Dumbbell Bench Press|Single-Arm Cable Chest Press|Standing Cable Chest Press|Cable Press-Around|Push-up|Incline Push-up|Decline Push-up|Weighted Push-up|Deficit Push-up|Ring Push-up|Dips|Weighted Dips|Assisted Dips"),
        Group("Chest", emptyList(), "Upper body", "Cable / Dumbbells / Machine", "Fly", "Cable Fly|Low-to-High Cable Fly|High-to-Low Cable Fly|Single-Arm Cable Fly|Dumbbell Fly|Incline Dumbbell Fly|Decline Dumbbell Fly|Pec Deck|Machine Fly|Svend Press|Hex Press|Landmine Chest Press"),
        Group("Lats", listOf("Upper back", "Biceps"), "Upper body", "Pull-up bar / Cable", "Vertical pull", "Pull-up|Chin-up|Neutral-Grip Pull-up|Wide-Grip Pull-up|Close-Grip Pull-up|Weighted Pull-up|Weighted Chin-up|Assisted Pull-up|Band-Assisted Pull-up|Lat Pulldown|Wide-Grip Lat Pulldown|Close-Grip Lat Pulldown|Neutral-Grip Lat Pulldown|Underhand Lat Pulldown|Single-Arm Lat Pulldown|Kneeling Single-Arm Pulldown|Straight-Arm Pulldown|Rope Straight-Arm Pulldown|Machine Pullover|Dumbbell Pullover|Cable Pullover|Scapular Pull-up"),
        Group("Upper back", listOf("Lats", "Biceps"), "Upper body", "Barbell / Dumbbells / Cable / Machine", "Row", "Barbell Row|Pendlay Row|Underhand Barbell Row|Seal Row|Chest-Supported Row|Chest-Supported Dumbbell Row|Incline Bench Dumbbell Row|One-Arm Dumbbell Row|Meadows Row|Landmine Row|T-Bar Row|Chest-Supported T-Bar Row|Seated Cable Row|Close-Grip Cable Row|Wide-Grip Cable Row|Single-Arm Cable Row|High Cable Row|Low Cable Row|Machine Row|Plate-Loaded Row|Single-Arm Machine Row|Hammer Strength Row|Inverted Row|Ring Row|TRX Row|Renegade Row|Gorilla Row"),
        Group("Rear delts", listOf("Rotator cuff", "Upper back"), "Upper body", "Cable / Machine / Bands", "Rear delt / shoulder health", "Face Pull|Rope Face Pull|Band Face Pull|Reverse Pec Deck|Rear Delt Machine Fly|Cable Rear Delt Fly|Single-Arm Rear Delt Cable Fly|Bent-Over Rear Delt Raise|Chest-Supported Rear Delt Raise|Band Pull-Apart|Cable External Rotation|Band External Rotation|Side-Lying External Rotation|Prone Y Raise|Prone T Raise|Prone W Raise|Scapular Wall Slide"),
        Group("Upper traps", listOf("Mid traps", "Scapular stabilizers"), "Upper body", "Barbell / Dumbbells / Machine", "Shrug", "Dumbbell Shrug|Barbell Shrug|Trap Bar Shrug|Smith Machine Shrug|Machine Shrug|Behind-the-Back Shrug|Incline Dumbbell Shrug|Scapular Depression|Cable Scapular Retraction|Farmer Shrug"),
        Group("Quads", listOf("Glutes", "Adductors"), "Lower body", "Barbell / Smith / Machine", "Squat", "Back Squat|High-Bar Squat|Low-Bar Squat|Front Squat|Safety Bar Squat|Pause Squat|Tempo Squat|Box Squat|Pin Squat|Zercher Squat|Goblet Squat|Dumbbell Front Squat|Landmine Squat|Hack Squat|Pendulum Squat|Belt Squat|Smith Machine Squat|Machine Squat|Sissy Squat|Spanish Squat|Cyclist Squat|Heels-Elevated Squat|Wall Sit"),
        Group("Hamstrings", listOf("Glutes", "Erectors"), "Lower body", "Barbell / Dumbbells / Machine", "Hinge", "Conventional Deadlift|Sumo Deadlift|Trap Bar Deadlift|Romanian Deadlift|Barbell Romanian Deadlift|Dumbbell Romanian Deadlift|Single-Leg Romanian Deadlift|B-Stance Romanian Deadlift|Stiff-Leg Deadlift|Deficit Deadlift|Rack Pull|Block Pull|Snatch-Grip Deadlift|Good Morning|Seated Good Morning|Cable Pull-Through|45-Degree Back Extension|Horizontal Back Extension|Reverse Hyperextension|Glute-Ham Raise|Nordic Hamstring Curl"),
        Group("Quads", listOf("Glutes"), "Lower body", "Machine", "Machine legs", "Leg Press|45-Degree Leg Press|Horizontal Leg Press|Single-Leg Press|Hack Press|V-Squat|Leg Extension|Single-Leg Extension|Reverse Nordic Curl"),
        Group("Hamstrings", emptyList(), "Lower body", "Machine / Ball / Slider", "Leg curl", "Seated Leg Curl|Lying Leg Curl|Standing Leg Curl|Single-Leg Curl|Nordic Curl|Swiss Ball Leg Curl|Slider Leg Curl|Cable Leg Curl|Dumbbell Leg Curl"),
        Group("Glutes", emptyList(), "Lower body", "Barbell / Machine / Cable", "Hip extension", "Hip Thrust|Barbell Hip Thrust|Smith Machine Hip Thrust|Machine Hip Thrust|Single-Leg Hip Thrust|Glute Bridge|Barbell Glute Bridge|Single-Leg Glute Bridge|Cable Kickback|Machine Glute Kickback|Donkey Kick|Frog Pump|Cable Hip Extension|Quadruped Hip Extension"),
        Group("Quads", listOf("Glutes", "Adductors"), "Lower body", "Dumbbells / Barbell / Bodyweight", "Lunge / unilateral", "Forward Lunge|Reverse Lunge|Walking Lunge|Dumbbell Walking Lunge|Barbell Walking Lunge|Bulgarian Split Squat|Dumbbell Bulgarian Split Squat|Front-Foot-Elevated Split Squat|Rear-Foot-Elevated Split Squat|Smith Machine Split Squat|Step-Up|High Step-Up|Lateral Step-Up|Reverse Step-Up|Crossover Step-Up|Curtsy Lunge|Lateral Lunge|Cossack Squat|Skater Squat|Pistol Squat|Assisted Pistol Squat"),
        Group("Glute medius", listOf("Glute minimus", "Hip abductors", "Adductors"), "Lower body", "Cable / Machine / Band", "Hip isolation", "Hip Abduction Machine|Hip Adduction Machine|Cable Hip Abduction|Cable Hip Adduction|Standing Band Abduction|Lateral Band Walk|Monster Walk|Clamshell|Side-Lying Hip Abduction|Copenhagen Plank|Adductor Slide|Adductor Rockback"),
        Group("Calves", listOf("Soleus", "Tibialis"), "Lower body", "Machine / Dumbbells / Bodyweight", "Calf / ankle", "Standing Calf Raise|Seated Calf Raise|Leg Press Calf Raise|Donkey Calf Raise|Smith Machine Calf Raise|Single-Leg Calf Raise|Dumbbell Calf Raise|Bent-Knee Calf Raise|Soleus Raise|Tibialis Raise|Tibialis Machine Raise|Toe Raise"),
        Group("Shoulders", listOf("Triceps"), "Upper body", "Barbell / Dumbbells / Machine", "Overhead press", "Overhead Press|Standing Barbell Press|Seated Barbell Press|Dumbbell Shoulder Press|Seated Dumbbell Press|Arnold Press|Single-Arm Dumbbell Press|Machine Shoulder Press|Plate-Loaded Shoulder Press|Smith Machine Shoulder Press|Landmine Press|Half-Kneeling Landmine Press|Single-Arm Landmine Press|Push Press|Bradford Press|Z Press"),
        Group("Side delts", emptyList(), "Upper body", "Dumbbells / Cable / Machine", "Raise", "Dumbbell Lateral Raise|Seated Lateral Raise|Cable Lateral Raise|Single-Arm Cable Lateral Raise|Behind-the-Back Cable Lateral Raise|Leaning Cable Lateral Raise|Machine Lateral Raise|Lateral Raise Machine|Incline Lateral Raise|Partial Lateral Raise|Lu Raise|Plate Lateral Raise"),
        Group("Front delts", emptyList(), "Upper body", "Dumbbells / Cable / Plate", "Raise", "Dumbbell Front Raise|Cable Front Raise|Plate Front Raise|Alternating Front Raise|Incline Front Raise|Landmine Front Raise"),
        Group("Biceps", listOf("Brachialis", "Forearms"), "Upper body", "Barbell / Dumbbells / Cable / Machine", "Curl", "Barbell Curl|EZ-Bar Curl|Dumbbell Curl|Alternating Dumbbell Curl|Incline Dumbbell Curl|Preacher Curl|EZ-Bar Preacher Curl|Dumbbell Preacher Curl|Machine Preacher Curl|Cable Curl|Straight-Bar Cable Curl|Rope Hammer Curl|Hammer Curl|Cross-Body Hammer Curl|Reverse Curl|EZ-Bar Reverse Curl|Zottman Curl|Bayesian Cable Curl|High Cable Curl|Spider Curl|Concentration Curl|Drag Curl|Waiter Curl|Chin-Up Curl"),
        Group("Triceps", emptyList(), "Upper body", "Cable / Dumbbells / Barbell / Machine", "Extension", "Triceps Pushdown|Rope Pushdown|Straight-Bar Pushdown|V-Bar Pushdown|Single-Arm Pushdown|Reverse-Grip Pushdown|Overhead Cable Triceps Extension|Rope Overhead Extension|Single-Arm Overhead Cable Extension|Dumbbell Overhead Triceps Extension|Single-Arm Dumbbell Triceps Extension|EZ-Bar Skull Crusher|Barbell Skull Crusher|Dumbbell Skull Crusher|Incline Skull Crusher|JM Press|Machine Triceps Extension|Dip Machine|Bench Dip|Close-Grip Push-up|Diamond Push-up|Tate Press|Cable Kickback|Dumbbell Kickback"),
        Group("Forearms", listOf("Grip"), "Upper body", "Barbell / Dumbbells / Cable", "Grip / forearm", "Wrist Curl|Reverse Wrist Curl|Dumbbell Wrist Curl|Cable Wrist Curl|Behind-the-Back Wrist Curl|Wrist Roller|Plate Pinch|Gripper Crush|Towel Hang|Dead Hang|Fat-Grip Hold|Barbell Hold|Dumbbell Hold|Hub Pinch|Finger Curl|Rice Bucket Grip"),
        Group("Abs", listOf("Core"), "Core", "Bodyweight / Cable / Machine", "Core", "Plank|RKC Plank|Long-Lever Plank|Side Plank|Star Side Plank|Copenhagen Plank Hold|Dead Bug|Bird Dog|Hollow Body Hold|Hollow Rock|Crunch|Cable Crunch|Machine Crunch|Reverse Crunch|Decline Crunch|Sit-Up|Decline Sit-Up|V-Up|Toe Touch|Hanging Knee Raise|Hanging Leg Raise|Captain's Chair Knee Raise|Ab Wheel Rollout|Barbell Rollout|Stability Ball Rollout|Body Saw|Mountain Climber|Bear Crawl"),
        Group("Obliques", listOf("Anti-rotation", "Trunk"), "Core", "Cable / Band / Bodyweight", "Rotation / anti-rotation", "Pallof Press|Half-Kneeling Pallof Press|Tall-Kneeling Pallof Press|Pallof Hold|Pallof Press Walkout|Cable Woodchop|High-to-Low Woodchop|Low-to-High Woodchop|Landmine Rotation|Russian Twist|Weighted Russian Twist|Side Bend|Dumbbell Side Bend|Cable Side Bend|Suitcase March|Offset Carry March|Windmill|Turkish Get-Up"),
        Group("Grip", listOf("Traps", "Core"), "Full body", "Dumbbells / Kettlebells / Trap Bar", "Carry", "Farmer Carry|Heavy Farmer Carry|Suitcase Carry|Waiter Carry|Overhead Carry|Front Rack Carry|Double Kettlebell Carry|Trap Bar Carry|Sandbag Bear-Hug Carry|Sandbag Shoulder Carry|Bottoms-Up Kettlebell Carry|Plate Carry"),
        Group("Rotational power", listOf("Core", "Full body"), "Full body", "Medicine Ball / Landmine", "Power", "Medicine Ball Rotational Throw|Medicine Ball Scoop Toss|Medicine Ball Shot-Put Throw|Medicine Ball Chest Pass|Overhead Medicine Ball Throw|Medicine Ball Slam|Rotational Medicine Ball Slam|Landmine Push Press|Landmine Clean to Press|Cable Rotational Punch"),
        Group("Lower-body power", listOf("Glutes", "Quads", "Hamstrings"), "Full body", "Box / Barbell / Bodyweight", "Power", "Box Jump|Broad Jump|Vertical Jump|Countermovement Jump|Squat Jump|Tuck Jump|Pogo Jump|Depth Jump|Lateral Bound|Skater Bound|Single-Leg Hop|Split Squat Jump|Jump Lunge|Kettlebell Swing|Hardstyle Kettlebell Swing|Hang Power Clean|Power Clean|Hang Snatch|High Pull"),
        Group("Conditioning", listOf("Full body"), "Full body", "Sled / Rower / Bike / SkiErg / Rope", "Conditioning", "Sled Push|Heavy Sled Push|Sled Sprint|Sled Drag|Backward Sled Drag|Lateral Sled Drag|Battle Rope Waves|Battle Rope Slams|Rowing Ergometer|Assault Bike|Air Bike Sprint|SkiErg|Incline Treadmill Walk|Treadmill Sprint|Stair Climber|StepMill|Elliptical|Jump Rope|Double-Under|Burpee|Kettlebell Complex|Dumbbell Complex"),
        Group("Rotator cuff", listOf("Scapula", "Serratus", "Shoulder health"), "Upper body", "Band / Cable / Bodyweight", "Rehab / prehab", "Scapular Push-up|Push-up Plus|Serratus Wall Slide|Foam Roller Wall Slide|Wall Angel|Band No-Money Drill|Cable Internal Rotation|Band Internal Rotation|90/90 External Rotation|Cable 90/90 External Rotation|Bottoms-Up Kettlebell Carry|YTWL Raise|Scapular Pull-up Hold"),
        Group("Mobility", listOf("Hips", "Spine", "Shoulders"), "Mobility", "Bodyweight / Band", "Mobility", "90/90 Hip Switch|Hip Airplane|World's Greatest Stretch|Deep Squat Hold|Couch Stretch|Half-Kneeling Hip Flexor Stretch|Adductor Rockback|Cat-Cow|Thoracic Rotation|Open Book Rotation|Child's Pose Lat Stretch|Ankle Dorsiflexion Rock|Hamstring Floss|Sciatic Nerve Glide|Shoulder CAR|Hip CAR|Controlled Articular Rotation|Jefferson Curl"),
        Group("Neck", listOf("Upper back", "Posture"), "Upper body", "Bodyweight / Band / Cable", "Rehab / prehab", "Chin Tuck|Neck Isometric Flexion|Neck Isometric Extension|Neck Isometric Side Bend|Band Neck Extension|Prone Cobra|Wall Posture Hold|Cable Scapular Depression|Straight-Arm Scapular Pulldown")
    )

    /**
     * Built-in entries come before the expanded catalog in the concatenation, so if both hold a
     * name that differs only in case, the built-in entry survives distinctBy. The sort then orders
     * entries by lowercase name. Empty segments between pipes are dropped before any entry is
     * created.
     */
    val all: List<ExerciseInfo> by lazy {
        (groups.flatMap { g ->
            g.names.split('|').filter(String::isNotBlank).map {
                // Every built-in entry gets its id from stableExerciseId applied to its display
                // name, the same call that custom uses. It takes its aliases from the table below
                // and is marked false, where custom entries are marked true.
                ExerciseInfo(stableExerciseId(it),it,aliases(it),g.primary,g.secondary,g.region,g.equipment,g.type,false)
            }
        } + ExpandedExerciseCatalog.all())
            .distinctBy { it.name.lowercase() }
            .sortedBy { it.name.lowercase() }
    }
    /**
     * Matches the exact, case-sensitive canonical name, so only these names get aliases, and any
     * other name gets an empty list. Some aliases are also real names in the groups, such as
     * "Nordic Curl", "Barbell Hip Thrust" and "Rear-Foot-Elevated Split Squat". Among the entries
     * built here, find("Rear-Foot-Elevated Split Squat") returns Bulgarian Split Squat, because
     * "bulgarian…" sorts first and its alias matches. find("Nordic Curl") returns the Nordic Curl
     * entry itself, because "nordic c" sorts before "nordic h".
     */
    private fun aliases(n:String)=when(n){
        "Barbell Bench Press"->listOf("Bench Press","Flat Bench Press")
        "Conventional Deadlift"->listOf("Deadlift")
        "Back Squat"->listOf("Barbell Squat","Squat")
        "Overhead Press"->listOf("OHP","Military Press")
        "Romanian Deadlift"->listOf("RDL")
        "Pull-up"->listOf("Pullup")
        "Chin-up"->listOf("Chinup")
        "Dumbbell Lateral Raise"->listOf("Lateral Raise","Side Raise")
        "Pallof Press"->listOf("Anti-Rotation Press")
        "Farmer Carry"->listOf("Farmers Walk","Farmer's Walk")
        "Nordic Hamstring Curl"->listOf("Nordic Curl")
        "Bulgarian Split Squat"->listOf("BSS","Rear-Foot-Elevated Split Squat")
        "Glute-Ham Raise"->listOf("GHR")
        "Triceps Pushdown"->listOf("Tricep Pushdown","Cable Pushdown")
        "EZ-Bar Curl"->listOf("EZ Curl")
        "Lat Pulldown"->listOf("Pulldown")
        "Push-up"->listOf("Pushup")
        "Hip Thrust"->listOf("Barbell Hip Thrust")
        "Seated Cable Row"->listOf("Cable Row")
        else->emptyList()
    }
    /**
     * Scans `all` in sorted order and returns the first entry whose name or any alias equals the
     * input, ignoring case. It returns null when nothing matches. The input is not trimmed, so a
     * name with a trailing space will not match.
     */
    fun find(name:String) = all.firstOrNull { it.name.equals(name,true)||it.aliases.any{a->a.equals(name,true)} }
    /**
     * Creates an unlisted entry that keeps the name exactly as given, with no aliases, blank
     * muscle, region and equipment fields, movement type "Custom" and the true flag. The entry is
     * never added to `all`, so later finds and searches will not see it.
     */
    fun custom(name:String) = ExerciseInfo(stableExerciseId(name),name,emptyList(),"",emptyList(),"","","Custom",true)
    /**
     * Never returns null. A known name or alias gives its catalog entry, and anything else gives a
     * fresh custom entry.
     */
    fun resolve(name:String) = find(name) ?: custom(name)
    /**
     * Collects primary and secondary muscles from every entry, drops blanks and duplicates, and
     * sorts them with the default case-sensitive string order. That order is not the lowercase
     * order used for `all`.
     */
    val muscles: List<String> by lazy { all.flatMap { listOf(it.primaryMuscle)+it.secondaryMuscles }.filter(String::isNotBlank).distinct().sorted() }
    /**
     * Each value is a whole compound equipment string such as "Barbell / Smith / Machine", not a
     * single item. The equipment filter in search matches by substring, so passing "Cable" matches
     * every compound string that contains it.
     */
    val equipments: List<String> by lazy { all.map(ExerciseInfo::equipment).filter(String::isNotBlank).distinct().sorted() }
    /**
     * Distinct non-blank regions, in case-sensitive sorted order. Values from this list match
     * search's bodyRegion filter exactly, ignoring case.
     */
    val bodyRegions: List<String> by lazy { all.map(ExerciseInfo::bodyRegion).filter(String::isNotBlank).distinct().sorted() }
    /**
     * Distinct non-blank movement categories. Search's type filter compares against these by
     * whole-string equality, ignoring case, so "Raise" matches both the side-delt and front-delt
     * groups.
     */
    val movementTypes: List<String> by lazy { all.map(ExerciseInfo::movementCategory).filter(String::isNotBlank).distinct().sorted() }

    /**
     * Applies the text query and then each facet filter, and a null or blank filter is skipped.
     * The muscle and equipment filters match by substring, while the region and type filters need
     * an exact match, ignoring case. The muscle filter checks primary and secondary muscles
     * separately. A negative offset is treated as 0, and the limit is forced into 1..10,000, so a
     * limit of 0 still returns up to one row.
     */
    fun search(query: String = "", muscle: String? = null, equipment: String? = null, bodyRegion: String? = null, type: String? = null, limit: Int = 100, offset: Int = 0): List<ExerciseInfo> {
        // Trimming and lowercasing here means "  RDL " matches the alias "RDL". A query that is
        // blank after trimming turns off the text filter entirely.
        val normalized = query.trim().lowercase()
        // A lazy sequence makes filtering stop once offset + limit matches have passed, instead of
        // testing every exercise. Each text check is a substring test on the name, aliases,
        // muscles text, equipment, region or category.
        return all.asSequence()
            .filter { exercise ->
                normalized.isBlank() ||
                    exercise.name.lowercase().contains(normalized) ||
                    exercise.aliases.any { it.lowercase().contains(normalized) } ||
                    exercise.muscles.lowercase().contains(normalized) ||
                    exercise.equipment.lowercase().contains(normalized) ||
                    exercise.bodyRegion.lowercase().contains(normalized) ||
                    exercise.movementCategory.lowercase().contains(normalized)
            }
            .filter { muscle.isNullOrBlank() || it.primaryMuscle.contains(muscle, true) || it.secondaryMuscles.any { m -> m.contains(muscle, true) } }
            .filter { equipment.isNullOrBlank() || it.equipment.contains(equipment, true) }
            .filter { bodyRegion.isNullOrBlank() || it.bodyRegion.equals(bodyRegion, true) }
            .filter { type.isNullOrBlank() || it.movementCategory.equals(type, true) }
            .drop(offset.coerceAtLeast(0))
            .take(limit.coerceIn(1, 10_000))
            .toList()
    }

    /**
     * Wraps search for paged results. It takes the same filters but defaults to 50 rows, and it
     * returns metadata rows along with the offset of the next page.
     */
    fun page(
        query: String = "",
        muscle: String? = null,
        equipment: String? = null,
        bodyRegion: String? = null,
        type: String? = null,
        limit: Int = 50,
        offset: Int = 0
    ): ExerciseSearchPage {
        // Fetch one extra row to tell whether another page follows.
        val rows = search(query, muscle, equipment, bodyRegion, type, limit.plus(1), offset)
        // Trims back to `limit` rows and converts each with toMeta. With limit 50 and offset 0,
        // getting 51 rows means more remain, so the next offset is 50. Getting 50 or fewer rows
        // gives null, which marks the last page.
        return ExerciseSearchPage(
            rows.take(limit).map { it.toMeta() },
            if (rows.size > limit) offset + limit else null,
            null
        )
    }
}
