package com.talretec.calculadora.data

// Conversaciones
data class Conversacion(
    val chatId:        String = "",
    val peerUid:       String = "",
    val ultimoTexto:   String = "",
    val ultimoTs:      Long   = 0L,
    val ultimoEmisor:  String = "",
    val miLeidoHasta:  Long   = 0L
)
