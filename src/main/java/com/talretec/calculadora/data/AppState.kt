package com.talretec.calculadora.data

/** Estado del proceso que sobrevive a las pantallas. */
object AppState {
    /** Set before the app itself opens a picker or asks a permission, so that pause is not a leave. */
    @Volatile
    var ignorarProximaPausa = false
}
