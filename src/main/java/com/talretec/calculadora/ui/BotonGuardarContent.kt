/*
 * Renders the inner content of a save button as a composable taking a RowScope. While the
 * guardando flag is set, it shows a small white spinner. Otherwise it shows a white label whose
 * wording depends on whether a note is being edited.
 */
package com.talretec.calculadora.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.talretec.calculadora.data.Nota

class BotonGuardarContent(
    private val guardando: MutableState<Boolean>,
    private val editando: MutableState<Nota?>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The spinner replaces the label entirely, so the button shows no text while a save is in
        // progress.
        if (getGuardando(guardando)) {
            CircularProgressIndicator(
                modifier    = Modifier.size(16.dp),
                color       = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            // A non-null editando note means an existing note is being saved, so the label reads
            // Guardar; null means a new note, labelled Crear.
            Text(
                if (getEditando(editando) != null) "Guardar" else "Crear",
                color = Color.White
            )
        }
    }
}
