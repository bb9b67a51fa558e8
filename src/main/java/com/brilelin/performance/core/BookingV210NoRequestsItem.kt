package com.brilelin.performance.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** List item shown when there are no session requests. */
internal class BookingV210NoRequestsItem(
    val lang: Language
) {
    @Composable
    fun LazyItemScope.Content() {
        // Uses the "no_requests" text of T for lang. Must sit inside a lazy list item.
        Text(
            T.s(lang, "no_requests"),
            color = v210Muted
        )
    }
}
