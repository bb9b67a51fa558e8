package com.brilelin.performance.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Body of the gym-tips card: a spinner while loading, then one row per tip; a tap opens its dialog. */
@Composable
internal fun GymTipsHomeContent(loading: Boolean, tips: List<HomeGymTipV2120>, accent: Color, selected: MutableState<HomeGymTipV2120?>) {
    Column(Modifier.fillMaxWidth().padding(11.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Lightbulb, null, Modifier.size(20.dp), tint = accent); Spacer(Modifier.width(7.dp))
            Text("GYM TIPS", color = accent, fontSize = 12.sp, fontWeight = FontWeight.Black)
        }
        when {
            loading -> CircularProgressIndicator(Modifier.padding(top = 8.dp).size(20.dp), color = accent, strokeWidth = 2.dp)
            tips.isEmpty() -> Text("No tips right now.", Modifier.padding(top = 6.dp), color = v210Muted, fontSize = 9.sp)
            else -> tips.forEach { tip ->
                Column(Modifier.fillMaxWidth().clickable { selected.value = tip }.padding(top = 8.dp)) {
                    if (tip.evidenceLabel.isNotBlank()) Text(tip.evidenceLabel.uppercase(), color = accent, fontSize = 8.sp, fontWeight = FontWeight.Black)
                    Text(tip.title, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    if (tip.summary.isNotBlank()) Text(tip.summary, color = v210Muted, fontSize = 9.sp)
                }
            }
        }
    }
}
