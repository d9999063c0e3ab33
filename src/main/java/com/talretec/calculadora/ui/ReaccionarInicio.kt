/*
 * Marks message m as the one being reacted to by storing its id in reaccionandoA.
 */
package com.talretec.calculadora.ui

import androidx.compose.runtime.MutableState
import com.talretec.calculadora.data.Mensaje

class ReaccionarInicio(
    private val m: Mensaje,
    private val reaccionandoA: MutableState<String?>
): () -> Unit {
    override fun invoke() {
        reaccionandoA.value = m.id
    }
}
