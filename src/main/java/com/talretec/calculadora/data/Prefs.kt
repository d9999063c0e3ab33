/*
 * Wraps one private preferences file as typed properties, each reading its key with a fixed
 * fallback and writing through apply(), which returns at once and saves in the background. Flags,
 * settings and texts share the same file, so a key name is the only link between writer and
 * reader. A per-key running maximum and untyped string accessors reach any other key in that file.
 */
package com.talretec.calculadora.data

import android.content.Context

class Prefs(context: Context) {

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private val sp = context.getSharedPreferences("calc_prefs", Context.MODE_PRIVATE)

    /* --- Onboarding --- */
    var onboarded: Boolean
        get() = sp.getBoolean("onboarded", false)
        set(v) = sp.edit().putBoolean("onboarded", v).apply()

    /* --- Intro ya mostrada --- */
    var introVista: Boolean
        get() = sp.getBoolean("intro_vista", false)
        set(v) = sp.edit().putBoolean("intro_vista", v).apply()

    /* --- Seguridad --- */
    var miCuenta: String
        get() = sp.getString("mi_cuenta", "") ?: ""
        set(v) = sp.edit().putString("mi_cuenta", v).apply()

    var appPanico: String
        get() = sp.getString("app_panico", "instagram") ?: "instagram"
        set(v) = sp.edit().putString("app_panico", v).apply()

    var fachada: String
        get() = sp.getString("fachada", "biblia") ?: "biblia"
        set(v) = sp.edit().putString("fachada", v).apply()

    var contactoConfianza: String
        get() = sp.getString("contacto_confianza", "") ?: ""
        set(v) = sp.edit().putString("contacto_confianza", v).apply()

    var mensajeAlerta: String
        get() = sp.getString("mensaje_alerta", "Necesito ayuda. Esta es mi ubicación:") ?: ""
        set(v) = sp.edit().putString("mensaje_alerta", v).apply()

    var borrarAlEscapar: Boolean
        get() = sp.getBoolean("borrar_al_escapar", false)
        set(v) = sp.edit().putBoolean("borrar_al_escapar", v).apply()

    var fraseRecuperacion: String
        get() = sp.getString("frase_recuperacion", "") ?: ""
        set(v) = sp.edit().putString("frase_recuperacion", v).apply()

    /* --- Mejor marca persistente: solo guarda si supera la actual --- */
    fun maxLong(key: String, valor: Long) {
        // Missing keys count as 0, and only a strictly larger value is written: stored 120 with
        // valor 90 keeps 120, while valor 150 stores 150.
        if (valor > sp.getLong(key, 0L)) sp.edit().putLong(key, valor).apply()
    }
    /**
     * Keys never written read as 0, the same baseline maxLong compares against.
     */
    fun getLong(key: String): Long = sp.getLong(key, 0L)

    /* --- Genérico --- */
    fun setString(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }
    fun getString(key: String): String = sp.getString(key, "") ?: ""
}
