/*
 * Public sendTexto builds a private one-shot holder and suspends until Repo.enviarTexto returns;
 * exceptions from the repository propagate to the caller.
 */
package com.talretec.calculadora.ui

import com.talretec.calculadora.data.Mensaje
import com.talretec.calculadora.data.Repo

private class ChatSendTexto(
    private val chatId: String,
    private val texto: String,
    private val resp: Mensaje?
) {
    suspend fun enviar() {
        Repo.enviarTexto(chatId, texto, resp)
    }
}

/** Envía el texto, respondiendo a resp si lo hay. */
suspend fun sendTexto(chatId: String, texto: String, resp: Mensaje?) = ChatSendTexto(chatId, texto, resp).enviar()
