package com.brilelin.performance.core

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A tappable home tile: icon, title and a one-line subtitle. */
@Composable
fun HomeTile(icon: ImageVector, label: String, sub: String, accent: Color, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Card(modifier.clickable(onClick = onClick), colors = CardDefaults.cardColors(containerColor = v210Panel)) {
        Column(Modifier.padding(11.dp)) {
            Icon(icon, null, Modifier.size(20.dp), tint = accent)
            Text(label, Modifier.padding(top = 6.dp), fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(sub, color = v210Muted, fontSize = 9.sp, maxLines = 1)
        }
    }
}
