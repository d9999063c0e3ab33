/*
 * A paste button that appends the clipboard's first item, read as text, to the end of the texto
 * state.
 */
package com.talretec.calculadora.ui

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class PegarButton(
    private val ctx: Context,
    private val texto: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = remember(
                ctx,
                texto
            ) { fun() {
                val cb =
                    ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // A missing clip, an empty clip or an item with no text all fall back to an empty
                // string.
                val clip = cb.primaryClip?.getItemAt(0)?.text?.toString() ?: ""
                // An empty result leaves texto unchanged. Otherwise the clip is appended with no
                // separator, so "ab" plus a clip of "cd" becomes "abcd".
                if (clip.isNotEmpty()) setTexto(
                    texto,
                    texto.value + clip
                )
            } },
            content = NotasDrawerComposables.botonPegar
        )
    }
}
