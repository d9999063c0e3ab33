/*
 * Shows one note read-only inside a rounded surface card. The card stacks an optional pin marker,
 * an optional bold title, the selectable body, the note's formatted timestamp, and a row of edit
 * and close buttons. The card keeps no state of its own. Its buttons only write to the shared
 * notaDetalle and editando holders passed in by the caller.
 */
package com.talretec.calculadora.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talretec.calculadora.data.Nota
import com.talretec.calculadora.ui.theme.calcAccent
import com.talretec.calculadora.ui.theme.calcMuted
import com.talretec.calculadora.ui.theme.calcSurface
import com.talretec.calculadora.ui.theme.calcText

class NotaDetalleContent(
    private val nota: Nota,
    private val notaDetalle: MutableState<Nota?>,
    private val editando: MutableState<Nota?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier            = Modifier.fillMaxWidth()
                .background(calcSurface, RoundedCornerShape(16.dp))
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The pin label appears only for pinned notes, so unpinned notes start straight at the
            // title.
            if (nota.fijada) {
                Text(
                    "📌 Fijada",
                    color    = calcAccent,
                    fontSize = 12.sp
                )
            }

            // An empty title skips both the title text and its 8 dp spacer, so the body sits
            // directly under the top padding or the pin label.
            if (nota.titulo.isNotEmpty()) {
                Text(
                    nota.titulo,
                    color      = calcText,
                    fontSize   = 17.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(8.dp))
            }

            // Wrapping the body in SelectionContainer lets the user select and copy its text from
            // this read-only view.
            SelectionContainer {
                NotaCuerpo ( nota = nota )
            }

            Spacer(Modifier.height(12.dp))

            // The timestamp sits below the body in muted, smaller text.
            Text(
                fmtFechaNota(nota.ts),
                color    = calcMuted,
                fontSize = 11.sp
            )

            Spacer(Modifier.height(14.dp))

            // Both buttons are pushed to the end of the row, so they sit right-aligned under the
            // timestamp.
            Row(
                modifier              = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment     = Alignment.Top
            ) {
                // Closes the detail view and opens the note in the editor
                TextButton(
                    onClick = remember(nota) { fun() {
                        // Clearing notaDetalle and then setting editando to this note swaps one
                        // view for the other. The lambda is remembered per nota, so it always
                        // captures the note currently shown.
                        setNotaDetalle(notaDetalle, null)
                        setEditando(editando, nota)
                    } },
                    content = NotasDrawerComposables.botonEditar
                )
                // Close only clears notaDetalle and leaves editando untouched, so no editor opens.
                TextButton(
                    onClick = remember { fun() {
                        setNotaDetalle(notaDetalle, null)
                    } },
                    content = NotasDrawerComposables.botonCerrar
                )
            }
        }
    }
}
