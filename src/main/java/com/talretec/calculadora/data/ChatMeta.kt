package com.talretec.calculadora.data

// ── Chats ────────────────────────────────────────────────────────────

data class ChatMeta(
    val leidoHasta:   Map<String, Long>    = emptyMap(),
    val recibidoHasta:Map<String, Long>    = emptyMap(),
    val escribiendo:  Map<String, String>  = emptyMap(),
    val escribiendoTs:Map<String, Long>    = emptyMap(),
    val disponible:   Map<String, Boolean> = emptyMap()
)
