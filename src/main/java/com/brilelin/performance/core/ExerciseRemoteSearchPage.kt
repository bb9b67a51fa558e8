package com.brilelin.performance.core

/** First page (20 results) of a remote exercise search. */
suspend fun remoteSearchPage(
    repository: ExerciseMediaRepository,
    query: String,
    lang: Language,
): ExerciseSearchPage = repository.remoteSearch(query, lang.tag, 20, 0)
