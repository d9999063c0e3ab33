package com.talretec.calculadora.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.talretec.calculadora.data.Idiomas
import com.talretec.calculadora.data.Prefs
import com.talretec.calculadora.data.TraductorApi
import kotlinx.coroutines.launch

@Composable
fun TraductorScreen(nav: NavController) {
    val ctx = LocalContext.current
    val prefs = remember { Prefs(ctx) }
    val scope = rememberCoroutineScope()
    val AZUL = Color(0xFF1A73E8); val GRIS = Color(0xFFF5F7FB)
    // What the output shows in place of a translation; the swap leaves both where they are.
    val SIN_TEXTO = "—"; val SIN_CONEXION = "Sin conexión. Probá de nuevo."

    var origen by remember { mutableStateOf("es") }
    var destino by remember { mutableStateOf("en") }
    var entrada by remember { mutableStateOf("") }
    var salida by remember { mutableStateOf("") }
    var cargando by remember { mutableStateOf(false) }

    fun traducirOAbrir() {
        // Leading and trailing spaces are dropped before both the empty check and the code check,
        // so a padded code still opens the chat.
        val q = entrada.trim()
        if (q.isEmpty()) return

        // Si el texto es un código de cuenta, no se traduce: la lupa abre el chat o los ajustes,
        // and the input and output are cleared.
        if (lupa(q, prefs, nav, scope)) {
            entrada = ""; salida = ""
            return
        }

        // Clearing the previous output first makes the loading row the only thing shown until the
        // reply arrives.
        cargando = true; salida = ""
        scope.launch {
            try {
                // The language pair is sent as "origen|destino", e.g. "es|en" for the defaults;
                // the choice at the moment of the tap is captured here, so changing a selector
                // while the request runs does not alter it.
                val r = TraductorApi.service.traducir(q, "$origen|$destino")
                val trad = r.responseData.translatedText
                // A blank result shows "—" so the result box does not fall back to its empty-state
                // hint, which would look as if nothing had been requested.
                salida = if (trad.isBlank()) SIN_TEXTO else trad
            } catch (_: Throwable) {
                // Any failure, not only network errors, ends up as this message; finally clears
                // the loading flag on both paths.
                salida = SIN_CONEXION
            } finally { cargando = false }
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(GRIS).verticalScroll(rememberScrollState())) {
        // Cabecera azul
        Row(Modifier.fillMaxWidth().background(AZUL).statusBarsPadding()
            .padding(horizontal = 16.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Translate, null, tint = Color.White)
            Spacer(Modifier.width(10.dp))
            Text("Traductor", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Medium)
        }

        // Selectores de idioma + swap
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically) {
            SelectorIdioma(origen, Modifier.weight(1f)) { origen = it }
            // Languages are always swapped, but the texts only trade places once there is a
            // translation; otherwise the typed input would be replaced by an empty string, the dash
            // or the error message.
            IconButton(onClick = {
                val tmp = origen; origen = destino; destino = tmp
                if (salida.isNotBlank() && salida != SIN_TEXTO && salida != SIN_CONEXION) { val t = entrada; entrada = salida; salida = t }
            }) { Icon(Icons.Default.SwapHoriz, "Invertir", tint = AZUL) }
            SelectorIdioma(destino, Modifier.weight(1f)) { destino = it }
        }

        // Caja de texto origen
        Surface(Modifier.fillMaxWidth().padding(horizontal = 12.dp), shape = RoundedCornerShape(14.dp),
            color = Color.White, shadowElevation = 1.dp) {
            Column(Modifier.padding(14.dp)) {
                Text(Idiomas.nombre(origen), color = AZUL, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                TextField(value = entrada, onValueChange = { entrada = it },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 90.dp),
                    placeholder = { Text("Escribí o pegá el texto a traducir…") },
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = Color(0xFF202124),
                        unfocusedTextColor = Color(0xFF202124),
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        cursorColor = AZUL,
                        focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically) {
                    if (entrada.isNotEmpty()) {
                        // Clearing the input also clears the output so a stale translation is not
                        // left beside an empty box.
                        TextButton(onClick = { entrada = ""; salida = "" }) {
                            Icon(Icons.Default.Close, null, tint = Color(0xFFC62828))
                        }
                    }
                    Spacer(Modifier.width(4.dp))
                    Button(onClick = { traducirOAbrir() }, shape = RoundedCornerShape(20.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = AZUL)) {
                        Text("Traducir")
                    }
                }
            }
        }

        Spacer(Modifier.height(10.dp))

        // Caja de resultado destino
        Surface(Modifier.fillMaxWidth().padding(horizontal = 12.dp), shape = RoundedCornerShape(14.dp),
            color = Color(0xFFEAF1FE), shadowElevation = 0.dp) {
            Column(Modifier.padding(14.dp).heightIn(min = 90.dp)) {
                Text(Idiomas.nombre(destino), color = AZUL, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                // Loading wins over an existing output; a blank output shows the hint text.
                when {
                    cargando -> Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp, color = AZUL)
                        Spacer(Modifier.width(10.dp)); Text("Traduciendo...", color = Color(0xFF5F6368))
                    }
                    salida.isNotBlank() -> SelectionContainer { Text(salida) }
                    else -> Text("La traducción aparecerá acá.", color = Color(0xFF9AA0A6))
                }
            }
        }

        Spacer(Modifier.height(18.dp))
        Text("Traducciones con tecnología de la comunidad",
            modifier = Modifier.fillMaxWidth().padding(bottom = 20.dp),
            color = Color(0xFF9AA0A6), fontSize = 11.sp, textAlign = TextAlign.Center)
    }
}

/**
 * Holds only whether its own menu is open; the selected code lives in the caller and is changed
 * through onSelect.
 */
@Composable
private fun SelectorIdioma(code: String, modifier: Modifier = Modifier, onSelect: (String) -> Unit) {
    var abierto by remember { mutableStateOf(false) }
    Box(modifier) {
        Surface(Modifier.fillMaxWidth().clickable { abierto = true },
            shape = RoundedCornerShape(10.dp), color = Color.White, shadowElevation = 1.dp) {
            Row(Modifier.padding(horizontal = 12.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center) {
                Text(Idiomas.nombre(code), color = Color(0xFF202124), fontWeight = FontWeight.Medium)
                Icon(Icons.Default.ArrowDropDown, null, tint = Color(0xFF5F6368))
            }
        }
        DropdownMenu(expanded = abierto, onDismissRequest = { abierto = false }) {
            // Each entry is a (code, name) pair: the name is shown and the code is passed back,
            // then the menu closes.
            Idiomas.lista.forEach { (c, n) ->
                DropdownMenuItem(text = { Text(n) }, onClick = { onSelect(c); abierto = false })
            }
        }
    }
}
