package com.talretec.calculadora.ui

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext

/** FLAG_SECURE: sin capturas ni vista previa. */
@Composable
fun PantallaSegura() {
    val ctx = LocalContext.current
    DisposableEffect(Unit) {
        // When the context is not an Activity, window is null and both flag calls do nothing.
        val window = (ctx as? Activity)?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // The flag is removed when this composable leaves, so other screens can be captured again.
        onDispose { window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE) }
    }
}
