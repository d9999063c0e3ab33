package com.talretec.calculadora

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talretec.calculadora.data.ForecastCity
import com.talretec.calculadora.data.ForecastItem
import com.talretec.calculadora.data.ForecastResponse
import com.talretec.calculadora.data.Main
import com.talretec.calculadora.data.MyMemoryService
import com.talretec.calculadora.data.TraduccionData
import com.talretec.calculadora.data.TraduccionResponse
import com.talretec.calculadora.data.TraductorApi
import com.talretec.calculadora.data.Weather
import com.talretec.calculadora.data.WeatherApi
import com.talretec.calculadora.data.WeatherResponse
import com.talretec.calculadora.data.Wind
import com.talretec.calculadora.ui.ClimaViewModel
import com.talretec.calculadora.ui.WeatherAlert
import java.io.IOException
import java.io.UncheckedIOException
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ClimaTraductorTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun antes() {
        // The value is dropped; only the read matters here.
        Servidor.url
        prefs.introVista = true
        prefs.onboarded = true
    }

    /** Runs bloque with the lazily built service of that object swapped for another. */
    private fun <T> conServicio(objeto: Any, campo: String, otro: Any, bloque: () -> T): T {
        // The getter must be backed by `by lazy` and held as a static field, so `get(null)` works
        // only for a property declared in an object.
        val lazy = objeto.javaClass.getDeclaredField("$campo\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>
        // Forcing the value first makes `_value` hold the real service, so the `finally` puts back
        // that service and not the "not yet built" marker.
        lazy.value
        // `_value` is where Kotlin's default synchronized lazy keeps its cached instance; another
        // lazy mode may not have this field.
        val valor = lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }
        val anterior = valor.get(lazy)
        valor.set(lazy, otro)
        // Restored even when the block fails, so later tests get the real service again.
        try { return bloque() } finally { valor.set(lazy, anterior) }
    }

    @Test fun climaDeLaCiudadPorDefectoYBusqueda() {
        prefs.fachada = "clima"
        abrirApp().use {
            compose.esperarTexto("Buenos Aires, AR")
            compose.onNodeWithText("Calidad del aire: Buena").assertExists()
            compose.onNodeWithText("Actualizado a las", substring = true).assertExists()
            // Eight hourly entries and five days, each with its temperatures.
            assertTrue(compose.onAllNodesWithText("°", substring = true).fetchSemanticsNodes().size >= 8)
            compose.onAllNodesWithText(" / ", substring = true).assertCountEquals(5)
            compose.onNodeWithText("Buscar ciudad").performTextInput("Córdoba")
            compose.onNodeWithContentDescription("Buscar").performClick()
            // Two cities match the search; picking the Argentine one makes the header show only
            // city and country.
            compose.esperarTexto("Córdoba, Córdoba, AR")
            compose.onNodeWithText("Córdoba, Andalucía, ES").assertExists()
            compose.onNodeWithText("Córdoba, Córdoba, AR").performClick()
            compose.esperarTexto("Córdoba, AR")
            compose.onNodeWithText("Buscar ciudad").performTextInput("Vostok")
            compose.onNodeWithContentDescription("Buscar").performClick()
            compose.esperarTexto("Vostok, AQ")
            compose.onNodeWithText("Vostok, AQ").performClick()
            // The alerts follow the city just chosen, not the default one.
            compose.esperarTexto("🥶 Alerta por frío")
        }
    }

    @Test fun traducirEInvertir() {
        prefs.fachada = "traductor"
        abrirApp().use {
            compose.onNodeWithText("Escribí o pegá el texto a traducir…").performTextInput("Hola mundo")
            compose.onNodeWithText("Traducir").performClick()
            compose.esperarTexto("Hello world")
            compose.onNodeWithContentDescription("Invertir").performClick()
            compose.onNodeWithText("Traducir").performClick()
            compose.esperarTexto("Hola mundo")
            // A blank translation must show as "—" rather than as an empty result.
            conServicio(TraductorApi, "service", object : MyMemoryService {
                override suspend fun traducir(q: String, langpair: String) = TraduccionResponse(TraduccionData(" "))
            }) {
                compose.onNodeWithText("Traducir").performClick()
                compose.esperarTexto("—")
            }
        }
    }

    /**
     * Each read builds a fresh ViewModel, so a test keeps one in a local when it needs the same
     * state twice.
     */
    private val vm get() = ClimaViewModel(contexto as Application)

    /**
     * Polls for up to 5 s, draining the Robolectric main looper each round so posted work runs; on
     * expiry `check` throws IllegalStateException("timeout").
     */
    private fun esperar(condicion: () -> Boolean) {
        val fin = System.currentTimeMillis() + 5000
        while (!condicion()) {
            check(System.currentTimeMillis() < fin) { "timeout" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test fun unFalloDejaLosUltimosDatos() {
        val clima = vm
        clima.cargarInicial()
        esperar { clima.state.value.city.isNotEmpty() }
        // Every call on this proxy throws. The service's first interface is taken as its API
        // interface.
        val falla = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WeatherApi.service.javaClass.interfaces[0])) { _, _, _ ->
            throw UncheckedIOException("sin red", IOException())
        }
        // A failed request must not reach the thread's uncaught handler, which crashes the app.
        val caidas = mutableListOf<Throwable>()
        val hilo = Thread.currentThread()
        val manejador = hilo.uncaughtExceptionHandler
        hilo.setUncaughtExceptionHandler { _, e -> caidas += e }
        try {
            conServicio(WeatherApi, "service", falla) {
                clima.recargar()
                esperar { clima.state.value.error != null }
            }
        } finally { hilo.uncaughtExceptionHandler = manejador }
        assertEquals(emptyList<Throwable>(), caidas)
        // The message is prefixed with "Sin conexión: ".
        assertEquals("Sin conexión: sin red", clima.state.value.error)
        // The city from the first load is kept after the failure.
        assertEquals("Buenos Aires", clima.state.value.city)
    }

    @Suppress("UNCHECKED_CAST")
    private fun alertas(temp: Double, viento: Double, pop: Double, aqi: Int): List<String> {
        // All four temperatures equal temp, so only that one number drives the cold and heat
        // alerts.
        val main = Main(temp, temp, temp, temp, 1013, 50)
        val w = listOf(Weather("cielo claro", "01d"))
        val actual = WeatherResponse("X", main, w, Wind(viento, 0))
        // Four entries at 0, 3, 6 and 9 h (10800 s apart), all with the same wind and rain chance.
        val pronostico = ForecastResponse(List(4) { ForecastItem(it * 10800L, main, w, Wind(viento, 0), pop) }, ForecastCity("X"))
        // Int::class.java is the primitive int, as the private method's signature requires.
        val m = ClimaViewModel::class.java.getDeclaredMethod("buildAlerts", WeatherResponse::class.java, ForecastResponse::class.java, Int::class.java)
        return (m.apply { isAccessible = true }.invoke(vm, actual, pronostico, aqi) as List<WeatherAlert>).map { it.title }
    }

    @Test fun umbralesDeAlertasYDireccionDelViento() {
        // Boundary values raise nothing: 5.0 is not cold, 35.0 is not hot, wind 10.0, rain chance
        // 0.6 and AQI 3 are all under their thresholds.
        assertEquals(emptyList<String>(), alertas(5.0, 10.0, 0.6, 3))
        assertEquals(emptyList<String>(), alertas(35.0, 10.0, 0.6, 3))
        // Just past each threshold the alerts come in a fixed order: rain, wind, cold, air.
        assertEquals(listOf("🌧️ Lluvia esperada", "💨 Viento fuerte", "🥶 Alerta por frío", "😷 Calidad del aire"), alertas(4.9, 10.1, 0.61, 4))
        assertEquals(listOf("🌡️ Alerta por calor"), alertas(35.1, 0.0, 0.0, 0))
        val dir = ClimaViewModel::class.java.getDeclaredMethod("degToDir", Int::class.java).apply { isAccessible = true }
        val clima = vm
        // Eight 45° sectors centred on north: 22 stays N and 23 becomes NE; 200 is S; 350 wraps
        // back to N.
        assertEquals(listOf("N", "N", "NE", "S", "NO", "N"), listOf(0, 22, 23, 200, 315, 350).map { dir.invoke(clima, it) })
    }
}
