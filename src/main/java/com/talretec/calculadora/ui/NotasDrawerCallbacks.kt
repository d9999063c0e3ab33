package com.talretec.calculadora.ui

import androidx.compose.runtime.MutableState
import com.talretec.calculadora.data.Nota
import com.talretec.calculadora.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The four callbacks of a note card, in NotaCard's order: open, edit, pin, delete.

/** Abre el detalle de la nota. */
class NotasDrawerNotaDetalle(
    private val nota: Nota,
    private val notaDetalle: MutableState<Nota?>
) : () -> Unit {
    /**
     * Only sets the detail state; nothing is written to Repo here.
     */
    override fun invoke() = setNotaDetalle(notaDetalle, nota)
}

/** Abre la nota en el editor. */
class NotasDrawerEditando(
    private val nota: Nota,
    private val editando: MutableState<Nota?>
) : () -> Unit {
    override fun invoke() = setEditando(editando, nota)
}

/** Fija o desfija la nota; the flow then delivers the new order. */
class NotasDrawerFijar(
    private val scope: CoroutineScope,
    private val chatId: String,
    private val nota: Nota
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The branch reads the fijada value captured when this callback was built. A second
            // tap before the flow delivers the new order repeats the same call.
            if (!nota.fijada) Repo.fijarNota(chatId, nota.id) else Repo.desfijarNota(chatId, nota.id)
        }
    }
}

/** Borra la nota (after the card's confirmation). */
class NotasDrawerBorrar(
    private val scope: CoroutineScope,
    private val chatId: String,
    private val nota: Nota
) : () -> Unit {
    override fun invoke() {
        // Runs only while the given scope is alive; if that scope is cancelled first, the note is
        // not deleted.
        scope.launch { Repo.eliminarNota(chatId, nota.id) }
    }
}
