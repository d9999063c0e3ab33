package com.talretec.calculadora.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Colores de la parte privada (oscura).
val calcBg = Color(0xFF101418)
val calcSurface = Color(0xFF1C232B)
val calcText = Color(0xFFECEFF1)
val calcMuted = Color(0xFF90A4AE)
val calcAccent = Color(0xFF4DB6AC)

/**
 * Dark scheme only. Colours not set here keep darkColorScheme's defaults.
 */
@Composable
fun CalcTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = calcAccent,
            background = calcBg,
            surface = calcSurface,
            onBackground = calcText,
            onSurface = calcText
        ),
        content = content
    )
}
