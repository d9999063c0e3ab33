/*
 * Callback that stores the given URL and type in shared Compose state after passing the
 * last-activity state to actividad.
 */
package com.talretec.calculadora.ui

import androidx.compose.runtime.MutableState

class AbrirVisor(
    private val ultimaActividad: MutableState<Long>,
    private val visorUrl: MutableState<String?>,
    private val visorTipo: MutableState<String>
): (String, String) -> Unit {
    override fun invoke(url: String, tipo: String) {
        actividad(ultimaActividad)
        visorUrl.value = url
        visorTipo.value = tipo
    }
}
