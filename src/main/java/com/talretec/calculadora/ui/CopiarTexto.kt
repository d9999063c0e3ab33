/*
 * Message action that copies the text of m to the clipboard, clears reaccionandoA and shows a
 * short confirmation toast.
 */
package com.talretec.calculadora.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.talretec.calculadora.data.Mensaje

class CopiarTexto(
    private val clipboardManager: ClipboardManager,
    private val m: Mensaje,
    private val context: Context,
    private val reaccionandoA: MutableState<String?>
): () -> Unit {
    override fun invoke() {
        // Only the plain text is copied, wrapped in an AnnotatedString without styles.
        clipboardManager.setText(AnnotatedString(m.texto))
        reaccionandoA.value = null
        Toast.makeText(context, "Texto copiado", Toast.LENGTH_SHORT).show()
    }
}
