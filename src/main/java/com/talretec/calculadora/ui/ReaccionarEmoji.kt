/*
 * Emoji callback that clears reaccionandoA and calls actividad, then sends the reaction for
 * message m through Repo.reaccionar in the given scope.
 */
package com.talretec.calculadora.ui

import androidx.compose.runtime.MutableState
import com.talretec.calculadora.data.Mensaje
import com.talretec.calculadora.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ReaccionarEmoji(
    private val scope: CoroutineScope,
    private val reaccionandoA: MutableState<String?>,
    private val ultimaActividad: MutableState<Long>,
    private val chatId: String,
    private val m: Mensaje
): (String) -> Unit {
    override fun invoke(emoji: String) {
        reaccionandoA.value = null
        actividad(ultimaActividad)
        // The call runs in a launched coroutine, so invoke returns before the reaction is stored,
        // and any Throwable it raises is caught and dropped.
        scope.launch {
            try {
                Repo.reaccionar(chatId, m.id, emoji)
            } catch (e: Throwable) {
                // Los fallos al reaccionar se ignoran.
            }
        }
    }
}
