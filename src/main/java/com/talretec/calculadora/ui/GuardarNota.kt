package com.talretec.calculadora.ui

import androidx.compose.runtime.MutableState

import com.talretec.calculadora.data.Nota
import com.talretec.calculadora.data.Repo

suspend fun guardarNota(
    chatId: String,
    editando: MutableState<Nota?>,
    titulo: MutableState<String>,
    texto: MutableState<String>,
    guardando: MutableState<Boolean>,
    creando: MutableState<Boolean>
) {
    // A non-null editando id means an update; otherwise a new note is created. Title and body are
    // trimmed in both cases.
    try {
        val id = getEditando(editando)?.id
        if (id != null) Repo.editarNota(
            chatId,
            id,
            getTitulo(titulo).trim(),
            getTexto(texto).trim()
        ) else Repo.crearNota(chatId, getTitulo(titulo).trim(), getTexto(texto).trim())
    } catch (e: Throwable) {
        // On failure only the spinner stops: the form stays open with its text, to try again.
        setGuardando(guardando, false); return
    }
    // Once saved, the spinner stops and the form closes.
    setGuardando(guardando, false)
    setCreando(creando, false)
    setEditando(editando, null)
}
