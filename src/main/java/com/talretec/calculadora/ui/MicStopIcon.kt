/*
 * Composable that shows a stop icon with a reddish tint while grabando is true, and a microphone
 * in the accent colour otherwise.
 */
package com.talretec.calculadora.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.talretec.calculadora.ui.theme.calcAccent

@Composable
fun MicStopIcon(grabando: MutableState<Boolean>) {
    // Reading grabando.value here makes the icon recompose when the flag changes; the content
    // description stays the same in both states.
    Icon(
        imageVector = if (grabando.value) Icons.Filled.Stop else Icons.Filled.Mic,
        contentDescription = "Grabar audio",
        tint = if (grabando.value) Color(0xFFE05555) else calcAccent
    )
}
