/*
 * Profile settings; defaults pick panic app and facade, a preset alert message, deletion off.
 */
package com.talretec.calculadora.data

data class Perfil(
    val miCuenta: String = "",
    val appPanico: String = "instagram",
    val fachada: String = "biblia",
    val contactoConfianza: String = "",
    val mensajeAlerta: String = "Necesito ayuda. Esta es mi ubicación:",
    val borrarAlEscapar: Boolean = false
)
