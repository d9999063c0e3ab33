package com.talretec.calculadora.data

/**
 * Un mensaje del chat. tipo: "texto", "imagen", "video", "gif" o "audio"; url apunta al archivo.
 * respuestaA is the id of the quoted message; reacciones maps each user's uid to one emoji.
 */
data class Mensaje(
    val id: String = "",
    val emisor: String = "",
    val texto: String = "",
    val tipo: String = "texto",
    val url: String = "",
    val ts: Long = 0L,
    val respuestaA: String = "",
    val respuestaTexto: String = "",
    val reacciones: Map<String, String> = emptyMap()
)
