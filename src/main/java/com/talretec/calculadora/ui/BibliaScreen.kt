package com.talretec.calculadora.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.talretec.calculadora.data.Biblia
import com.talretec.calculadora.data.Pasaje
import com.talretec.calculadora.data.Prefs
import java.util.Calendar

// Colores de la fachada Biblia.
val Dorado = Color(0xFFB8860B)
val Pergamino = Color(0xFFF5ECD7)
val MarronSuave = Color(0xFF8D6E63)
val TintaMarron = Color(0xFF4E342E)
val HojaBorde = Color(0xFFD7C4A3)

/** Fachada Biblia: Inicio (versículo del día), Libros, Buscar y Favoritos; un libro abre la lectura. */
@Composable
fun BibliaScreen(nav: NavController) {
    val ctx = LocalContext.current
    val prefs = remember { Prefs(ctx) }
    val scope = rememberCoroutineScope()
    val tab = remember { mutableStateOf(0) }
    val leyendo = remember { mutableStateOf(false) }
    // Favorites are stored as refs joined by "|". Splitting an empty stored value yields one empty
    // item, which the filter removes.
    var favoritos by remember { mutableStateOf(prefs.getString("favoritos").split("|").filter { it.isNotEmpty() }.toSet()) }
    var consulta by remember { mutableStateOf("") }
    var buscado by remember { mutableStateOf("") }
    // Each toggle updates the set in memory and rewrites the stored list at once, so it survives
    // leaving the screen.
    val alternarFavorito = { ref: String ->
        favoritos = if (ref in favoritos) favoritos - ref else favoritos + ref
        prefs.setString("favoritos", favoritos.joinToString("|"))
    }
    // lupa sees the query first. When it returns true, the field is cleared and no search runs.
    // Otherwise the trimmed text becomes the search.
    val buscar = { if (lupa(consulta, prefs, nav, scope)) consulta = "" else buscado = consulta.trim() }

    Scaffold(
        containerColor = Pergamino,
        bottomBar = { NavigationBar(containerColor = Pergamino) { BibliaNavBarContent(tab, leyendo)(this) } }
    ) { pad ->
        // Each view starts at its top: a new list (and scroll state) per tab and for the reading.
        key(tab.value, leyendo.value) { LazyColumn(Modifier.fillMaxSize().padding(pad).padding(horizontal = 16.dp)) {
            when {
                leyendo.value -> {
                    item { Titulo("Lectura") }
                    pasajes(Biblia.pasajes, favoritos, alternarFavorito)
                }
                tab.value == 0 -> {
                    // DAY_OF_YEAR runs 1 to 366 in local time. With 9 passages, day 1 gives index
                    // 1 (Salmos 23:1) and day 9 gives 0 (Génesis 1:1). The verse holds all day and
                    // the cycle repeats every 9 days.
                    val hoy = Biblia.pasajes[Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % Biblia.pasajes.size]
                    item { Titulo("Versículo del día") }
                    pasajes(listOf(hoy), favoritos, alternarFavorito)
                }
                tab.value == 1 -> {
                    val libros = Biblia.libros
                    item { Titulo("Libros") }
                    items(
                        libros.size,
                        key = LibrosListaItemKey({ it.toString() }, libros),
                        contentType = LibrosListaItemContentType(librosListaNullContentType, libros)
                    ) { i -> LibrosListaItemContent(libros) { leyendo.value = true }(this, i) }
                }
                tab.value == 2 -> {
                    item { CajaLupa(consulta, { consulta = it }, "Buscar libro o pasaje", Dorado, Modifier.padding(vertical = 12.dp), buscar) }
                    // Case-insensitive substring match against the last submitted search, not the
                    // text being typed.
                    val q = buscado.lowercase()
                    // An empty search shows every book and passage.
                    Biblia.libros.filter { it.lowercase().contains(q) }.forEach { libro ->
                        item { Text(libro, color = TintaMarron, fontFamily = FontFamily.Serif,
                            modifier = Modifier.fillMaxWidth().clickable { leyendo.value = true }.padding(vertical = 8.dp)) }
                    }
                    // A passage matches on either its reference or its text.
                    pasajes(Biblia.pasajes.filter { it.ref.lowercase().contains(q) || it.texto.lowercase().contains(q) }, favoritos, alternarFavorito)
                }
                else -> {
                    item { Titulo("Favoritos") }
                    // Kept in list order, not the order they were starred. Stored refs with no
                    // matching passage are not shown.
                    val lista = Biblia.pasajes.filter { it.ref in favoritos }
                    if (lista.isEmpty()) item { Text("Todavía no hay favoritos.", color = MarronSuave) }
                    pasajes(lista, favoritos, alternarFavorito)
                }
            }
        } }
    }
}

@Composable
private fun Titulo(texto: String) =
    Text(texto, color = TintaMarron, fontSize = 22.sp, fontFamily = FontFamily.Serif, fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(vertical = 16.dp))

private fun LazyListScope.pasajes(lista: List<Pasaje>, favoritos: Set<String>, onFavorito: (String) -> Unit) {
    lista.forEach { p ->
        item(key = "pasaje-" + p.ref) {
            // The first padding sits outside the tinted background and spaces the cards apart; the
            // second pads the text inside it.
            Column(Modifier.fillMaxWidth().padding(vertical = 8.dp).background(Color.White.copy(alpha = 0.4f)).padding(10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) takes the spare width, pushing the star to the end of the row.
                    Text(p.ref, color = Dorado, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif, modifier = Modifier.weight(1f))
                    val fav = p.ref in favoritos
                    Text(if (fav) "★" else "☆", color = Dorado, fontSize = 20.sp,
                        modifier = Modifier.clickable { onFavorito(p.ref) }.padding(4.dp))
                }
                Text(p.texto, color = TintaMarron, fontFamily = FontFamily.Serif)
            }
        }
    }
}
