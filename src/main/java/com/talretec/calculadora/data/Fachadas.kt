package com.talretec.calculadora.data

/** Las pantallas de fachada: clave guardada en Prefs y nombre mostrado. */
object Fachadas {
    const val default = "biblia"
    /**
     * Keys must stay in step with the activity-alias names Iconos builds: "biblia" becomes
     * ".Biblia".
     */
    val disponibles = listOf(
        "biblia" to "Biblia",
        "clima" to "Clima",
        "traductor" to "Traductor",
        "noticias" to "Noticias"
    )
}
