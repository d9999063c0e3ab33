/*
 * Registers an account, claims code c for it, then saves and applies a profile built from c and
 * the form fields before calling onDone; any failure is shown through error.
 */
package com.talretec.calculadora.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.talretec.calculadora.data.Perfil
import com.talretec.calculadora.data.Prefs
import com.talretec.calculadora.data.Repo

suspend fun crearCuenta(c: String, onDone: () -> Unit, email: MutableState<String>, pass: MutableState<String>, error: MutableState<String?>, appPanico: MutableState<String>, fachada: MutableState<String>, prefs: Prefs, context: Context, cargando: MutableState<Boolean>) {
    try {
        try {
            Repo.registrar(readEmail(email), readPass(pass))
            val ok = Repo.reclamarCuenta(c)
            // A false claim means the code is taken, so the freshly registered session is closed
            // and no profile is saved.
            if (!ok) {
                setError(error, "Ese codigo ya esta en uso. Proba otro.")
                Repo.cerrarSesion()
            } else {
                val perfil = Perfil(c, readAppPanico(appPanico), readFachada(fachada))
                Repo.guardarPerfil(perfil)
                aplicar(prefs, context, perfil)
                onDone()
            }
        } catch (e: Exception) {
            setError(error, "No se pudo crear la cuenta: " + e.message)
        }
    } finally {
        // Runs after success, a refused claim or an exception alike, so the loading flag is
        // cleared on every path.
        setCargando(cargando, false)
    }
}
