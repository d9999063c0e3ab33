/*
 * Scrolls the list to the message whose id matches the given one.
 */
package com.talretec.calculadora.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import com.talretec.calculadora.data.Mensaje
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ScrollToMensaje(
    private val scope: CoroutineScope,
    private val mensajes: State<List<Mensaje>>,
    private val listState: LazyListState
): (String) -> Unit {
    override fun invoke(idOriginal: String) {
        // Searches the current value of mensajes; for example, if the match is third, i is 2.
        val i = mensajes.value.indexOfFirst { it.id == idOriginal }
        // An unknown id gives -1, so nothing happens; otherwise the animated scroll runs in a
        // launched coroutine.
        if (i >= 0) scope.launch { listState.animateScrollToItem(i) }
    }
}
