/*
 * Claims the account code through Repo; only a successful claim lets the form's MutableState
 * values reach Prefs, the facade icon and a remote Perfil. Status goes back through esError and
 * msg, and an exception from any step but the profile upload becomes an error message.
 */
package com.talretec.calculadora.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.talretec.calculadora.data.Iconos
import com.talretec.calculadora.data.Perfil
import com.talretec.calculadora.data.Prefs
import com.talretec.calculadora.data.Repo

suspend fun saveSettings(
	c: String,
	prefs: Prefs,
	context: Context,
	esError: MutableState<Boolean>,
	msg: MutableState<String>,
	appPanico: MutableState<String>,
	fachada: MutableState<String>,
	contacto: MutableState<String>,
	mensajeAlerta: MutableState<String>,
	borrarEscape: MutableState<Boolean>,
) {
	try {
		val reclamado = Repo.reclamarCuenta(c)
		// A refused claim returns before anything is written, so earlier local settings stay in
		// place.
		if (!reclamado) {
			esError.value = true
			msg.value = "Ese código ya está en uso."
			return
		}
		prefs.miCuenta = c
		prefs.appPanico = appPanico.value
		prefs.fachada = fachada.value
		prefs.contactoConfianza = contacto.value.trim()
		prefs.mensajeAlerta = mensajeAlerta.value
		prefs.borrarAlEscapar = borrarEscape.value
		Iconos.aplicar(context, fachada.value)
		// Prefs and the icon are already applied, so an upload failure is swallowed and the save
		// still reports success.
		try {
			Repo.guardarPerfil(
				Perfil(
					c,
					appPanico.value,
					fachada.value,
					contacto.value.trim(),
					mensajeAlerta.value,
					borrarEscape.value
				)
			)
		} catch (_: Exception) {
			// ignore
		}
		esError.value = false
		msg.value = "Guardado."
	} catch (e: Exception) {
		esError.value = true
		msg.value = "Error: ${e.message}"
	}
}
