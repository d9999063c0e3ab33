/*
 * Signs in with the entered credentials, loads the stored profile and applies it before calling
 * onDone, clearing the loading flag however it ends.
 */
package com.talretec.calculadora.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.talretec.calculadora.data.Prefs
import com.talretec.calculadora.data.Repo

suspend fun ingresarCuenta(onDone: () -> Unit, email: MutableState<String>, pass: MutableState<String>, error: MutableState<String?>, prefs: Prefs, context: Context, cargando: MutableState<Boolean>) {
    try {
        try {
            Repo.ingresar(readEmail(email), readPass(pass))
            val perfil = Repo.cargarPerfil()
            // A sign-in that finds no profile counts as a failure: the session is closed again and
            // onDone is not called.
            if (perfil == null) {
                setError(error, "No encontramos tu perfil. Es esta la cuenta?")
                Repo.cerrarSesion()
            } else {
                aplicar(prefs, context, perfil)
                onDone()
            }
        } catch (e: Exception) {
            setError(error, "No se pudo ingresar: " + e.message)
        }
    } finally {
        setCargando(cargando, false)
    }
}
