package com.talretec.calculadora.ui

import androidx.compose.runtime.MutableState
import com.talretec.calculadora.data.Nota

// One-line accessors of the screens' MutableState holders.
fun setError(s: MutableState<String?>, v: String?) { s.value = v }
fun setAviso(s: MutableState<String?>, v: String?) { s.value = v }
fun setCargando(s: MutableState<Boolean>, v: Boolean) { s.value = v }
fun setRecuperando(s: MutableState<Boolean>, v: Boolean) { s.value = v }
/**
 * Reading .value inside a composable subscribes it to that state. Writing through the setters
 * recomposes whatever read it.
 */
fun readEmail(s: MutableState<String>): String = s.value
fun readPass(s: MutableState<String>): String = s.value
fun readAppPanico(s: MutableState<String>): String = s.value
fun readFachada(s: MutableState<String>): String = s.value
fun getGuardando(s: MutableState<Boolean>): Boolean = s.value
fun getEditando(s: MutableState<Nota?>): Nota? = s.value
fun getTitulo(s: MutableState<String>): String = s.value
fun getTexto(s: MutableState<String>): String = s.value
fun setGuardando(s: MutableState<Boolean>, v: Boolean) { s.value = v }
fun setCreando(s: MutableState<Boolean>, v: Boolean) { s.value = v }
fun setEditando(s: MutableState<Nota?>, v: Nota?) { s.value = v }
fun setTexto(s: MutableState<String>, v: String) { s.value = v }
fun setNotaDetalle(s: MutableState<Nota?>, v: Nota?) { s.value = v }

/** Marca actividad del usuario (el chat vuelve a la fachada tras un rato sin ella). */
fun actividad(ultimaActividad: MutableState<Long>) { ultimaActividad.value = System.currentTimeMillis() }
