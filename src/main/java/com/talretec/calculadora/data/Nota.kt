/*
 * Note record whose fields all default, so it builds with no arguments.
 */
package com.talretec.calculadora.data

data class Nota(
    val id: String = "",
    val texto: String = "",
    val titulo: String = "",
    val creadoPor: String = "",
    val ts: Long = 0L,
    val editadoEn: Long = 0L,
    val fijada: Boolean = false
)
