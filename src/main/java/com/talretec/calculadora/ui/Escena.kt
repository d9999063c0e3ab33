/*
 * Bundles an ImageVector icon with title and text, visible only within the module.
 */
package com.talretec.calculadora.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class Escena(
    val icono: ImageVector,
    val titulo: String,
    val texto: String,
)
