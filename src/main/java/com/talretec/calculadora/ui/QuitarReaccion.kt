/*
 * No-argument callback that clears reaccionandoA by setting it back to null.
 */
package com.talretec.calculadora.ui

import androidx.compose.runtime.MutableState

class QuitarReaccion(
    private val reaccionandoA: MutableState<String?>
): () -> Unit {
    override fun invoke() {
        reaccionandoA.value = null
    }
}
