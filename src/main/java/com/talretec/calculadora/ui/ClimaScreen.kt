package com.talretec.calculadora.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.talretec.calculadora.data.Prefs

private val CIELO = Color(0xFF1E88E5)
private val TARJETA = Color(0x33FFFFFF)

/** Fachada del clima: la ciudad por defecto al entrar, búsqueda de ciudades y recarga. */
@Composable
fun ClimaScreen(nav: NavController, vm: ClimaViewModel = viewModel()) {
    val ctx = LocalContext.current
    // Created once per entry into composition, so recompositions reuse the same Prefs.
    val prefs = remember { Prefs(ctx) }
    val scope = rememberCoroutineScope()
    val s by vm.state.collectAsState()
    var consulta by remember { mutableStateOf("") }
    // Keyed on Unit, so the initial load runs once on entry and not on each recomposition.
    LaunchedEffect(Unit) { vm.cargarInicial() }
    // When lupa takes the text as an account code, the box is cleared so the code does not stay
    // visible. Any other text is trimmed and sent to the city search.
    val buscar = { if (lupa(consulta, prefs, nav, scope)) consulta = "" else vm.searchCity(consulta.trim()) }

    Column(Modifier.fillMaxSize().background(CIELO).verticalScroll(rememberScrollState()).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Emptying the box also clears the previous result list.
            CajaLupa(consulta, { consulta = it; if (it.isEmpty()) vm.clearSearch() }, "Buscar ciudad", Color.White, Modifier.weight(1f), buscar)
            IconButton(onClick = { vm.recargar() }) { Icon(Icons.Filled.Refresh, contentDescription = "Recargar", tint = Color.White) }
        }
        // Only non-null, non-empty parts are joined. For example, name "Lima", state "" and
        // country "PE" give "Lima, PE". Picking a result clears the query.
        s.searchResults.forEach { r ->
            Texto(listOfNotNull(r.name, r.state, r.country).filter { it.isNotEmpty() }.joinToString(", "),
                Modifier.fillMaxWidth().clickable { consulta = ""; vm.loadWeatherForCity(r) }.padding(vertical = 10.dp))
        }
        if (s.isLoading) CircularProgressIndicator(Modifier.padding(16.dp), color = Color.White)
        s.error?.let { Texto(it, Modifier.padding(vertical = 6.dp), Color(0xFFFFCDD2)) }
        // The weather block appears only after a city has loaded. The spinner and the error line
        // show regardless.
        if (s.city.isNotEmpty()) {
            Texto("${s.city}, ${s.country}", Modifier.padding(top = 12.dp), size = 24)
            Texto("${s.emoji} ${s.temp}", size = 48)
            Texto(s.description)
            Texto("Sensación ${s.feelsLike} · Mín ${s.tempMin} · Máx ${s.tempMax}")
            Texto("Humedad ${s.humidity} · Viento ${s.windSpeed} ${s.windDir}")
            Texto("Presión ${s.pressure} · Visibilidad ${s.visibility}")
            Texto("Amanecer ${s.sunrise} · Atardecer ${s.sunset}")
            LazyRow(Modifier.padding(vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(s.hourlyForecast) { h ->
                    Column(Modifier.background(TARJETA, RoundedCornerShape(12.dp)).padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        // The rain-chance line is left out when pop is empty.
                        Texto(h.time); Texto(h.emoji); Texto(h.temp); if (h.pop.isNotEmpty()) Texto("💧${h.pop}")
                    }
                }
            }
            s.dailyForecast.forEach { d ->
                Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Texto(d.day, Modifier.weight(1f)); Texto(d.emoji, Modifier.weight(1f))
                    Texto(d.description, Modifier.weight(2f)); Texto("${d.minTemp} / ${d.maxTemp}")
                }
            }
            // aqiColor goes straight into Color(), so it must hold a packed ARGB value.
            Row(Modifier.padding(vertical = 8.dp).background(Color(s.aqiColor), RoundedCornerShape(8.dp)).padding(8.dp)) {
                Texto("Calidad del aire: ${s.aqiLabel}")
            }
            s.alerts.forEach { a ->
                val fondo = if (a.level == AlertLevel.DANGER) Color(0xFFC62828) else Color(0xFFEF6C00)
                Column(Modifier.fillMaxWidth().padding(vertical = 4.dp).background(fondo, RoundedCornerShape(8.dp)).padding(8.dp)) {
                    Texto(a.title, weight = FontWeight.Bold); Texto(a.description)
                }
            }
            Texto(s.lastUpdated, Modifier.padding(top = 8.dp), size = 12)
        }
    }
}

/**
 * Defaults to white 15 sp text. size is read as sp.
 */
@Composable
private fun Texto(t: String, modifier: Modifier = Modifier, color: Color = Color.White, size: Int = 15, weight: FontWeight? = null) =
    Text(t, modifier, color = color, fontSize = size.sp, fontWeight = weight)
