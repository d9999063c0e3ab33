/*
 * Claims code c for the current session, then applies the stored profile, or a default Perfil(c)
 * if none loads, and calls onDone.
 */
package com.talretec.calculadora.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.talretec.calculadora.data.Perfil
import com.talretec.calculadora.data.Prefs
import com.talretec.calculadora.data.Repo

suspend fun recuperarCuenta(c: String, onDone: () -> Unit, error: MutableState<String?>, recuperando: MutableState<Boolean>, prefs: Prefs, context: Context) {
    try {
        val ok = Repo.reclamarCuenta(c)
        if (!ok) {
            setError(error, "Ese código está en uso por otra cuenta.")
            setRecuperando(recuperando, false)
        } else {
            val cargado = Repo.cargarPerfil()
            val perfil = cargado ?: Perfil(c)
            // copy(c) puts c in the first constructor slot, the one Perfil(c) fills, so a loaded
            // profile is applied with the claimed code.
            aplicar(prefs, context, perfil.copy(c))
            onDone()
        }
    } catch (e: Exception) {
        setError(error, "No se pudo recuperar: " + e.message)
        setRecuperando(recuperando, false)
    }
}
