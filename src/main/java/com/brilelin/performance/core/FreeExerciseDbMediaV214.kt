package com.brilelin.performance.core

/** Source attribution for exercise media. */
const val EXERCISE_MEDIA_LICENSE_V214 =
    "free-exercise-db — Unlicense / public domain — pinned commit b0eed061e1c832b3ed815fbaa4b45b3cdc14df49"
