/*
 * Draws two draggable round floating buttons: one opens the Facebook or Instagram app (or its
 * website) and then closes the current task, and the other only calls a supplied callback. Each
 * button keeps its own drag offset in remembered state and applies it through offset, so dragging
 * moves the button without re-laying out its parent. In the panic path the caller's callback runs
 * first, then escaparA.
 */
package com.talretec.calculadora.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

fun escaparA(context: Context, appPanico: String) {
    // Any value other than "facebook", including an empty string, selects Instagram.
    val esFacebook = appPanico == "facebook"

    val pm = context.packageManager
    var intent = pm.getLaunchIntentForPackage(
        if (esFacebook) "com.facebook.katana" else "com.instagram.android"
    )
    // A null launch intent means the package isn't installed or has no launcher activity, so the
    // matching website is opened in a browser instead.
    if (intent == null) {
        val url = if (esFacebook) "https://m.facebook.com" else "https://www.instagram.com"
        intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    }
    // The context may not be an Activity, and starting an activity from a non-Activity context
    // requires a new task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // A failed start is ignored, and the Activity, if that is what the context is, is still
    // finished and removed from recents.
    try {
        context.startActivity(intent)
    } catch (e: Exception) {
        // la app destino no está disponible
    }
    // dejar la calculadora fuera de recientes
    (context as? Activity)?.finishAndRemoveTask()
}

@Composable
fun BotonPanico(
    appPanico: String,
    modifier: Modifier = Modifier,
    onPanico: (() -> Unit)? = null
) {
    val context = LocalContext.current
    // Offsets are in pixels and start at zero, so the button first sits wherever the caller's
    // modifier places it.
    var offsetX by remember { mutableStateOf(0f) }
    var offsetY by remember { mutableStateOf(0f) }
    // Keyed on all three inputs so the lambda never calls a stale app choice or callback.
    val onClickPanico = remember(appPanico, context, onPanico) {
        {
            // The callback runs before escaparA, while the activity is still alive.
            onPanico?.invoke()
            escaparA(context, appPanico)
        }
    }

    Box(
        modifier = modifier
            .offset { IntOffset(offsetX.roundToInt(), offsetY.roundToInt()) }
            .size(62.dp)
            .background(Color(0x77000000), CircleShape)
            .pointerInput(Unit) {
                // Keyed on Unit so the detector isn't restarted on recomposition; it still reads
                // the current offsets through state delegation.
                detectDragGestures { change, dragAmount ->
                    change.consume()
                    // A drag of (10, -5) moves the button 10 px right and 5 px up; nothing keeps
                    // it within the screen.
                    offsetX += dragAmount.x
                    offsetY += dragAmount.y
                }
            }
            .clickable(onClick = onClickPanico),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Filled.Bolt,
            contentDescription = null,
            modifier = Modifier.size(30.dp),
            tint = Color(0xE6FFFFFF)
        )
    }
}
@Composable
fun BotonAlerta(
    onAlerta: () -> Unit,
    modifier: Modifier = Modifier
) {
    var offsetX by remember { mutableStateOf(0f) }
    var offsetY by remember { mutableStateOf(0f) }
    // Keyed on onAlerta so a new callback from the caller replaces the old one.
    val onClickAlerta = remember(onAlerta) {
        {
            onAlerta()
        }
    }
    // Same layout and drag handling as BotonPanico, but with a red background; a tap only calls
    // onAlerta.
    Box(
        modifier = modifier
            .offset { IntOffset(offsetX.roundToInt(), offsetY.roundToInt()) }
            .size(62.dp)
            .background(Color(0xCCD32F2F), CircleShape)
            .pointerInput(Unit) {
                detectDragGestures { change, dragAmount ->
                    change.consume()
                    offsetX += dragAmount.x
                    offsetY += dragAmount.y
                }
            }
            .clickable(onClick = onClickAlerta),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Filled.Warning,
            contentDescription = "Alerta",
            modifier = Modifier.size(30.dp),
            tint = Color.White
        )
    }
}
