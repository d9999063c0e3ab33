package com.talretec.calculadora.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.talretec.calculadora.data.Noticias
import com.talretec.calculadora.data.Prefs

private val ROJO = Color(0xFFC62828)
private val GRIS_CLARO = Color(0xFFE0E0E0)

/** Fachada de noticias: lista, búsqueda y una noticia completa. */
@Composable
fun NoticiasScreen(nav: NavController) {
    val ctx = LocalContext.current
    val prefs = remember { Prefs(ctx) }
    val scope = rememberCoroutineScope()
    var consulta by remember { mutableStateOf("") }
    var filtro by remember { mutableStateOf("") }
    // Id of the open article, or null for the list. Held with remember, not rememberSaveable, so
    // it is lost when the activity is recreated.
    var abierta by remember { mutableStateOf<Int?>(null) }
    // When lupa returns true, the query is cleared and the filter left as it was. Otherwise the
    // typed query becomes the filter.
    val buscar = { if (lupa(consulta, prefs, nav, scope)) consulta = "" else filtro = consulta }

    Column(Modifier.fillMaxSize().background(Color.White)) {
        Text("Noticias", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.fillMaxWidth().background(ROJO).padding(16.dp))
        // If Noticias.por finds no article for the id, the list is shown instead of an empty
        // detail.
        val noticia = abierta?.let { Noticias.por(it) }
        if (noticia != null) {
            Column(Modifier.padding(16.dp)) {
                TextButton(onClick = { abierta = null }) { Text("← Volver", color = ROJO) }
                Portada(noticia.imagenUrl, Modifier.fillMaxWidth().height(180.dp))
                Text(noticia.titulo, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = Color.Black,
                    modifier = Modifier.padding(vertical = 8.dp))
                Text("${noticia.categoria} · ${noticia.fuente} · ${noticia.hace}", color = Color.Gray, fontSize = 12.sp)
                Spacer(Modifier.height(8.dp))
                Text(noticia.cuerpo, color = Color.Black)
            }
            // Returns from the Column lambda only, so the search box and list are not composed
            // while an article is open.
            return@Column
        }
        CajaLupa(consulta, { consulta = it }, "Buscar noticias", ROJO, Modifier.padding(horizontal = 12.dp, vertical = 8.dp), buscar)
        // Searches with the committed filter, not the text being typed, so the list changes only
        // when buscar runs.
        val lista = Noticias.buscar(filtro)
        // The empty message sits above a LazyColumn that stays in the tree with no rows.
        if (lista.isEmpty()) Text("No hay noticias para \"$filtro\".", color = Color.Gray, modifier = Modifier.padding(16.dp))
        LazyColumn {
            // Article ids as keys keep each row's state tied to its article when the filter
            // reorders or shortens the list.
            items(lista, key = { it.id }) { n ->
                Row(Modifier.fillMaxWidth().clickable { abierta = n.id }.padding(12.dp)) {
                    Portada(n.imagenUrl, Modifier.size(80.dp))
                    Spacer(Modifier.width(10.dp))
                    Column {
                        Text("${n.categoria} · ${n.fuente} · ${n.hace}", color = ROJO, fontSize = 11.sp)
                        Text(n.titulo, color = Color.Black, fontWeight = FontWeight.Medium, maxLines = 3)
                    }
                }
            }
        }
    }
}

/** La imagen de la noticia; un recuadro gris mientras carga o si no carga. */
@Composable
private fun Portada(url: String, modifier: Modifier) =
    AsyncImage(model = url, contentDescription = null, placeholder = ColorPainter(GRIS_CLARO),
        error = ColorPainter(GRIS_CLARO), contentScale = ContentScale.Crop, modifier = modifier)
