/*
 * Runs a first-run walkthrough that shows one entry of ESCENAS at a time, tracked by a remembered
 * index. A LaunchedEffect keyed on that index moves to the next scene after 3 seconds on every
 * scene but the last. The bottom button also advances, and "Omitir" ends the walkthrough early. On
 * the last scene the timer stops, "Omitir" is hidden, and only "Empezar" calls onDone.
 * AnimatedContent and the row of dots both read the same index, so they always show the same
 * scene.
 */
package com.talretec.calculadora.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.talretec.calculadora.ui.theme.calcAccent
import com.talretec.calculadora.ui.theme.calcBg
import com.talretec.calculadora.ui.theme.calcMuted
import kotlinx.coroutines.delay


/**
 * Scenes are shown in list order and looked up by index. lastIndex (5 for these six) marks the
 * final scene, so adding or removing an entry also changes the dot count and where auto-advance
 * stops.
 */
private val ESCENAS = listOf(
    Escena(Icons.Filled.Lock, "Bienvenida",
        "Tu espacio de comunicación privada, protegido tras tu código secreto."),
    Escena(Icons.Filled.Chat, "Chateá en privado",
        "Escribí el código de la otra persona en la lupa para abrir el chat. Fotos, audios y videos, en tiempo real."),
    Escena(Icons.Filled.Bolt, "Salida rápida",
        "El botón de rayo cierra todo al instante y abre otra app. Opcional: borrar el chat al escapar."),
    Escena(Icons.Filled.LocationOn, "Alerta de emergencia",
        "El botón rojo envía tu ubicación por SMS y WhatsApp a tu contacto de confianza."),
    Escena(Icons.Filled.SupportAgent, "Líneas de ayuda",
        "Acceso directo al 144 (violencia de género) y al 911 desde el menú del chat."),
    Escena(Icons.Filled.Favorite, "¡Listo!",
        "Configurá tu contacto de confianza en Ajustes. Estás para empezar."),
)

/**
 * Primer uso: 6 escenas con animación, logo y texto. Corta ("Omitir") y
 * "Empezar" siempre a mano; las escenas informativas avanzan solas a los 3 s.
 */
@Composable
fun IntroScreen(onDone: () -> Unit) {
    PantallaSegura()
    // Index of the visible scene, kept in 0..ESCENAS.lastIndex; every change restarts the timer
    // below.
    var state by remember { mutableStateOf(0) }
    val ultima = state == ESCENAS.lastIndex

    // Auto-avance de las escenas no finales.
    LaunchedEffect(state) {
        // Because the effect is keyed on state, any index change, from the timer or a tap, cancels
        // the pending delay and starts a new one. For example, tapping "Siguiente" 2.5 s into
        // scene 1 gives scene 2 a full 3 s. Once scene 5 is reached, ultima is true, no delay
        // runs, and the walkthrough waits for "Empezar".
        if (!ultima) {
            delay(3000)
            // This bound check stops the timer from pushing the index past the last scene.
            if (state < ESCENAS.lastIndex) state++
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(calcBg)
            .padding(28.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // On the last scene the skip button is replaced by a fixed 48 dp spacer so the top row
            // keeps its height.
            if (!ultima) {
                TextButton(onClick = onDone) { Text("Omitir") }
            } else {
                Spacer(Modifier.height(48.dp))
            }
        }

        // Together with the matching weighted spacer after the scene, this centres the animated
        // scene vertically between the top row and the dots.
        Spacer(Modifier.weight(1f))

        // Each change brings the new scene in from the right edge (offset = full width) while the
        // old one leaves to the left, both fading over 400 ms. The index only ever increases, so
        // the motion always reads as moving forward.
        AnimatedContent(
            targetState = state,
            transitionSpec = {
                (slideInHorizontally { it } + fadeIn(tween(400))) togetherWith
                    (slideOutHorizontally { -it } + fadeOut(tween(400)))
            },
            label = "escena",
        ) { s ->
            val escena = ESCENAS[s]
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(
                    escena.icono,
                    contentDescription = null,
                    tint = calcAccent,
                    modifier = Modifier.size(96.dp),
                )
                Spacer(Modifier.height(20.dp))
                Logo(Modifier.size(72.dp))
                Spacer(Modifier.height(24.dp))
                Text(
                    escena.titulo,
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onBackground,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(10.dp))
                Text(
                    escena.texto,
                    style = MaterialTheme.typography.bodyMedium,
                    color = calcMuted,
                    textAlign = TextAlign.Center,
                )
            }
        }

        Spacer(Modifier.weight(1f))

        // Indicador de progreso (puntos).
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The dot for the current index is drawn at 10 dp in the accent colour. All other dots
            // are 8 dp and muted at 40 % alpha.
            ESCENAS.indices.forEach { i ->
                Box(
                    Modifier
                        .size(if (i == state) 10.dp else 8.dp)
                        .background(
                            if (i == state) calcAccent else calcMuted.copy(alpha = 0.4f),
                            CircleShape,
                        )
                )
            }
        }

        Spacer(Modifier.height(24.dp))

        // On non-final scenes this increments the index, which also resets the auto-advance timer.
        // On the last scene it calls onDone, the same exit that "Omitir" uses.
        Button(onClick = { if (ultima) onDone() else state++ }, modifier = Modifier.fillMaxWidth()) {
            Text(if (ultima) "Empezar" else "Siguiente")
        }
        Spacer(Modifier.height(8.dp))
    }
}
