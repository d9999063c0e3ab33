package com.talretec.calculadora.ui

/** Rutas del NavHost. */
object Routes {
    const val Welcome = "welcome"
    const val Inbox = "inbox"
    const val Settings = "settings"
    /**
     * Must match chatArgs: two path segments, chatId first, then uid.
     */
    const val Chat = "chat/{chatId}/{uid}"

    fun chatArgs(chatId: String, uid: String) = "chat/$chatId/$uid"
}
