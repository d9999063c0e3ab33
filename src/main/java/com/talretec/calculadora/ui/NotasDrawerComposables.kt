package com.talretec.calculadora.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.talretec.calculadora.data.Nota
import com.talretec.calculadora.ui.theme.calcAccent
import com.talretec.calculadora.ui.theme.calcMuted
import com.talretec.calculadora.ui.theme.calcText

// Small pieces of the notes drawer.

object NotasDrawerComposables {
    /**
     * The RowScope receiver lets these be passed directly as the content slot of a Button or
     * TextButton.
     */
    val botonEditar: @Composable RowScope.() -> Unit = { Text("Editar", color = calcAccent) }
    val botonCerrar: @Composable RowScope.() -> Unit = { Text("Cerrar", color = calcMuted) }
    /**
     * Emoji only, with no word on it. A text lookup must use this exact character.
     */
    val botonPegar: @Composable RowScope.() -> Unit = { Text("📋") }
}

@Composable
fun NotaCuerpo(nota: Nota) = Text(nota.texto, color = calcText, fontSize = 14.sp)

@Composable
fun iconoNueva() = Icon(Icons.Filled.Add, contentDescription = "Nueva nota", tint = calcAccent)

@Composable
fun iconoCerrar() = Icon(Icons.Filled.Close, contentDescription = "Cerrar notas", tint = calcMuted)

@Composable
fun iconoEditar() = Icon(Icons.Filled.Edit, contentDescription = "Editar", tint = calcMuted)

@Composable
fun iconoBorrar() = Icon(Icons.Filled.Delete, contentDescription = "Borrar", tint = calcMuted)

@Composable
fun textoAnadirPrimera() = Text("Añadir la primera", color = calcAccent)

@Composable
fun etiquetaTitulo() = Text("Título")

@Composable
fun etiquetaTexto() = Text("Texto")

@Composable
fun textoCancelar() = Text("Cancelar")

/**
 * Same word as the delete icon's description. Text lookups match only this button, because
 * onNodeWithText does not read descriptions.
 */
@Composable
fun textoConfirmarBorrar() = Text("Borrar")

@Composable
fun tituloBorrar() = Text("Borrar nota")

@Composable
fun mensajeBorrar() = Text("¿Seguro que querés borrar esta nota?")
