package com.talretec.calculadora.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.talretec.calculadora.ui.theme.calcAccent

/** Placeholder logo: a plain accent circle with the app's mark. */
@Composable
fun Logo(modifier: Modifier = Modifier) {
    // The caller's modifier supplies the size. Without one, the circle shrinks to fit the text.
    Box(modifier.background(calcAccent, CircleShape), contentAlignment = Alignment.Center) {
        // Black text is drawn on the accent fill.
        Text("a+b", color = Color.Black, fontWeight = FontWeight.Bold)
    }
}
