/*
 * Requests a password-reset email for the entered address, setting aviso on success, or error with
 * the exception message on failure.
 */
package com.talretec.calculadora.ui

import androidx.compose.runtime.MutableState
import com.talretec.calculadora.data.Repo

suspend fun enviarRecuperacion(email: MutableState<String>, aviso: MutableState<String?>, error: MutableState<String?>) {
    try {
        Repo.recuperarPassword(readEmail(email))
        setAviso(aviso, "Te enviamos un email para restablecer la contrasena (revisa spam).")
    } catch (e: Exception) {
        setError(error, "No se pudo enviar: " + e.message)
    }
}
