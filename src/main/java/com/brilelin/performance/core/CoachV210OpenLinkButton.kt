package com.brilelin.performance.core

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Opens the direct link in an external viewer
@Composable internal fun CoachV210OpenLinkButton(context: Context, directRef: String) = OutlinedButton(onClick={ context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(directRef))) }, modifier=Modifier.fillMaxWidth()) { Text("Open Link") }
