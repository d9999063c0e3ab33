/*
 * Sets m as the message being replied to, then calls actividad with the shared last-activity
 * state.
 */
package com.talretec.calculadora.ui

import androidx.compose.runtime.MutableState
import com.talretec.calculadora.data.Mensaje

class ResponderAction(
    private val m: Mensaje,
    private val respondiendoA: MutableState<Mensaje?>,
    private val ultimaActividad: MutableState<Long>
): () -> Unit {
    override fun invoke() {
        respondiendoA.value = m
        actividad(ultimaActividad)
    }
}
