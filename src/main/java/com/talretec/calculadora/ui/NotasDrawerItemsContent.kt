/*
 * Draws one entry of a lazy notes list. invoke looks up the note by index and passes NotaCard a
 * pin limit plus click, edit, pin and delete handlers. The handlers are built from the note, the
 * shared detail and editing states, the coroutine scope and the chat id.
 */
package com.talretec.calculadora.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.talretec.calculadora.data.Nota

import kotlinx.coroutines.CoroutineScope

class NotasDrawerItemsContent(
    private val items: List<Nota>,
    private val fijadas: Int,
    private val scope: CoroutineScope,
    private val chatId: String,
    private val notaDetalle: MutableState<Nota?>,
    private val editando: MutableState<Nota?>
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        val nota = items[index]
        // Each handler is remembered with the values it captures as keys, so recomposition reuses
        // it until those values change; this.scope means the CoroutineScope property, not the
        // LazyItemScope parameter.
        NotaCard(
            nota = nota,
            // Pinning is only offered while fewer than five notes are pinned, or to unpin an already pinned one
            puedeFixar = fijadas < 5 || nota.fijada,
            onClick = remember(nota) { NotasDrawerNotaDetalle(nota, notaDetalle) },
            onEditar = remember(nota) { NotasDrawerEditando(nota, editando) },
            onFijar = remember(this.scope, chatId, nota) { NotasDrawerFijar(this.scope, chatId, nota) },
            onBorrar = remember(this.scope, chatId, nota) { NotasDrawerBorrar(this.scope, chatId, nota) }
        )
    }
}
