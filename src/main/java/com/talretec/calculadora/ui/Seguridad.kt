package com.talretec.calculadora.ui

import android.app.Activity
import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext
import java.util.WeakHashMap

/** Private screens each window shows now: the screen that enters comes before the one that leaves. */
private val seguras = WeakHashMap<Window, Int>()

/** FLAG_SECURE: sin capturas ni vista previa. */
@Composable
fun PantallaSegura() {
    val ctx = LocalContext.current
    DisposableEffect(Unit) {
        // When the context is not an Activity, window is null and both flag calls do nothing.
        val window = (ctx as? Activity)?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        window?.let { seguras.merge(it, 1, Int::plus) }
        // The flag is removed when the window's last private screen leaves, so other screens can be captured again.
        onDispose { if (window != null && seguras.merge(window, -1, Int::plus) == 0) window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE) }
    }
}
