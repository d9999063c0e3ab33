/*
 * Renders the bottom navigation bar's four items into a RowScope, reading and writing two
 * MutableState values that the caller owns. The value in tab is compared with each item's fixed
 * index to mark it as selected. A tap writes that index back to tab. leyendo is cleared only when
 * the tapped item is not index 0. Because the class is itself a composable function type, an
 * instance can be passed where such a lambda is expected, and writes to either state recompose the
 * places that read it.
 */
package com.talretec.calculadora.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

/**
 * Contenido de la barra de navegación inferior: 4 ítems (Inicio, Libros, Buscar, Favoritos).
 * Al pulsar un ítem cambia la pestaña y, si no es Inicio, deja de mostrar la lectura.
 */
class BibliaNavBarContent(
    private val tab: MutableState<Int>,
    private val leyendo: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    /**
     * Selection is read from tab.value on each composition. With tab.value == 2, only Buscar is
     * selected, and a value outside 0..3 selects no item.
     */
    @Composable
    override fun invoke(scope: RowScope) {
        // Índices coinciden con: 0=Inicio, 1=Libros, 2=Buscar, 3=Favoritos
        val items = listOf(
            Triple(0, "Inicio",    Icons.Filled.Home),
            Triple(1, "Libros",    Icons.AutoMirrored.Filled.MenuBook),
            Triple(2, "Buscar",    Icons.Filled.Search),
            Triple(3, "Favoritos", Icons.Filled.Bookmark)
        )
        // The click handler sets tab first, then clears leyendo unless the index is 0, so tapping
        // Inicio leaves leyendo as it was.
        items.forEach { (i, label, icon) ->
            scope.NavigationBarItem(
                selected = tab.value == i,
                onClick = {
                    tab.value = i
                    if (i != 0) leyendo.value = false
                },
                icon = { Icon(icon, contentDescription = null) },
                label = { Text(label, fontSize = 11.sp, fontFamily = FontFamily.Serif) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = Dorado,
                    selectedTextColor = Dorado,
                    indicatorColor = Pergamino,
                    unselectedIconColor = MarronSuave,
                    unselectedTextColor = MarronSuave
                )
            )
        }
    }
}
