/*
 * Draws one session product as a padded column with a title, a price line in the accent colour,
 * the location in the muted colour, a small description and a full-width send button. The button's
 * click handler is a BookingV210SendAction built from the client, product, note and message
 * states. It is remembered across recompositions while its keys stay equal. The button stays
 * disabled until a client profile is present.
 */
package com.brilelin.performance.core

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/** Card content for one bookable session product; the button is enabled only when a client is known. */
internal class BookingV210ProductContent(
    val product: SessionProduct,
    val accent: Color,
    val client: ClientProfile?,
    val scope: CoroutineScope,
    val backend: JohnixBackend,
    val lang: Language,
    val noteState: MutableState<String>,
    val msgState: MutableState<String>
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(12.dp)
        ) {
            Text(product.title, fontWeight = FontWeight.Bold)
            // With duration 45, price 60 and currency EUR, this reads "45 min • 60 EUR".
            Text(
                "${product.duration} min • ${product.price} ${product.currency}",
                color = accent
            )
            Text(product.location, color = v210Muted)
            Text(
                product.description,
                modifier = Modifier.padding(vertical = 4.dp),
                fontSize = 10.sp
            )
            // noteState and msgState are not remember keys, so a different state object passed in
            // keeps the earlier action until client, scope, backend, product or lang changes.
            Button(
                onClick = remember(client, scope, backend, product, lang) {
                    BookingV210SendAction(client, scope, backend, product, noteState, lang, msgState)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = client != null
            ) {
                BookingV210SendLabel(lang).apply { Content() }
            }
        }
    }
}
