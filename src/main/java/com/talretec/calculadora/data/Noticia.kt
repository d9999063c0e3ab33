package com.talretec.calculadora.data

/** Modelo de una noticia. */
data class Noticia(
    val id: Int,
    val categoria: String,   // Tecnología, Economía, Deportes, Salud, Mundo, Cultura, Clima
    val titulo: String,
    val fuente: String,
    val hace: String,        // antigüedad "hace 2 h", "hace 40 min"…
    val cuerpo: String,
    val imagenUrl: String = ""
)
