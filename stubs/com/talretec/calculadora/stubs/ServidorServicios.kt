// Stand-in server for the weather (OpenWeatherMap) and translation (MyMemory) services, which
// can't be reached here. It runs on this machine and computes each answer from the request: cities
// from a small table, weather figures from the coordinates and the time, translations from a
// small word list (unknown words pass through), in the JSON shape the app reads.
package com.talretec.calculadora.stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.Normalizer
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

object ServidorServicios {
    private class Ciudad(val name: String, val lat: Double, val lon: Double, val country: String, val state: String? = null)

    private val ciudades = listOf(
        Ciudad("Buenos Aires", -34.6037, -58.3816, "AR"),
        Ciudad("Córdoba", -31.4201, -64.1888, "AR", "Córdoba"),
        Ciudad("Córdoba", 37.8882, -4.7794, "ES", "Andalucía"),
        Ciudad("Rosario", -32.9468, -60.6393, "AR", "Santa Fe"),
        Ciudad("Mendoza", -32.8895, -68.8458, "AR"),
        Ciudad("Ushuaia", -54.8019, -68.3030, "AR", "Tierra del Fuego"),
        Ciudad("Montevideo", -34.9011, -56.1645, "UY"),
        Ciudad("Santiago", -33.4489, -70.6693, "CL"),
        Ciudad("Madrid", 40.4168, -3.7038, "ES"),
        Ciudad("Vostok", -78.4645, 106.8339, "AQ")
    )

    /** Spanish words and their English, Portuguese, French, Italian and German forms. */
    private val palabras = listOf(
        listOf("hola", "hello", "olá", "bonjour", "ciao", "hallo"),
        listOf("mundo", "world", "mundo", "monde", "mondo", "welt"),
        listOf("gracias", "thanks", "obrigado", "merci", "grazie", "danke"),
        listOf("buenos", "good", "bons", "bons", "buoni", "guten"),
        listOf("días", "days", "dias", "jours", "giorni", "tage"),
        listOf("casa", "house", "casa", "maison", "casa", "haus"),
        listOf("amigo", "friend", "amigo", "ami", "amico", "freund"),
        listOf("agua", "water", "água", "eau", "acqua", "wasser"),
        listOf("sí", "yes", "sim", "oui", "sì", "ja"),
        listOf("no", "no", "não", "non", "no", "nein")
    )
    private val idiomas = listOf("es", "en", "pt", "fr", "it", "de")
    private val gson = Gson()

    /** Starts the server on 127.0.0.1 and points the app's services at it (system properties). */
    fun iniciar(puerto: Int = 0): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", puerto), 0)
        server.createContext("/") { ex -> responder(ex) }
        server.start()
        val url = "http://127.0.0.1:${server.address.port}/"
        System.setProperty("clima.url", url)
        System.setProperty("traductor.url", url)
        return server
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val server = iniciar(args.firstOrNull()?.toInt() ?: 8089)
        println("Servicios en http://127.0.0.1:${server.address.port}/")
    }

    private fun responder(ex: HttpExchange) {
        // No appid is checked, whereas OpenWeatherMap answers 401 to a request without a valid
        // key.
        val q = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        // Missing or unreadable coordinates become 0.0, whereas OpenWeatherMap answers 400 to such
        // requests.
        val lat = q["lat"]?.toDoubleOrNull() ?: 0.0
        val lon = q["lon"]?.toDoubleOrNull() ?: 0.0
        val ahora = System.currentTimeMillis() / 1000
        val ciudad = cercana(lat, lon)
        val cuerpo: Any? = when (ex.requestURI.path) {
            "/geo/1.0/direct" -> ciudades.filter { sinTildes(it.name).contains(sinTildes(q["q"] ?: "")) }
                .take(q["limit"]?.toIntOrNull() ?: 5)
                .map { mapOf("name" to it.name, "lat" to it.lat, "lon" to it.lon, "country" to it.country, "state" to it.state) }
            "/data/2.5/weather" -> clima(lat, lon, ahora) + mapOf(
                "name" to ciudad.name, "visibility" to 10000,
                "sys" to mapOf("sunrise" to horaLocal(lon, ahora, 6.5), "sunset" to horaLocal(lon, ahora, 20.0), "country" to ciudad.country)
            )
            "/data/2.5/forecast" -> mapOf(
                "list" to (1..40).map { i -> val t = (ahora / 10800 + i) * 10800; clima(lat, lon, t) + mapOf("dt" to t, "pop" to lluvia(lat, lon, t)) },
                "city" to mapOf("name" to ciudad.name, "country" to ciudad.country)
            )
            "/data/2.5/air_pollution" -> mapOf("list" to listOf(mapOf("main" to mapOf("aqi" to 1 + (abs(lat * lon).toInt() % 5)))))
            "/get" -> mapOf("responseData" to mapOf("translatedText" to traducir(q["q"] ?: "", q["langpair"] ?: "es|en")))
            else -> null
        }
        val bytes = (if (cuerpo == null) "{\"error\":\"not found\"}" else gson.toJson(cuerpo)).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(if (cuerpo == null) 404 else 200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun sinTildes(s: String) = Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase().trim()

    private fun cercana(lat: Double, lon: Double) = ciudades.minBy { abs(it.lat - lat) + abs(it.lon - lon) }

    /** Seconds of the given local hour (by longitude) on the day of t. */
    private fun horaLocal(lon: Double, t: Long, hora: Double): Long {
        val desfase = (lon / 15 * 3600).toLong()
        val medianoche = (t + desfase) / 86400 * 86400 - desfase
        return medianoche + (hora * 3600).toLong()
    }

    /** The local hour (by longitude) at t, from 0 to 24. */
    private fun hora(lon: Double, t: Long) = ((t % 86400) / 3600.0 + lon / 15 + 24) % 24

    /** Temperature from latitude, season (by hemisphere) and the local hour of t. */
    private fun temperatura(lat: Double, lon: Double, t: Long): Double {
        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = t * 1000 }
        val estacion = cos(2 * PI * (cal.get(Calendar.DAY_OF_YEAR) - 15) / 365.0) * 8 * (if (lat < 0) 1 else -1)
        return 28 - 0.5 * abs(lat) + estacion + 5 * sin(2 * PI * (hora(lon, t) - 9) / 24)
    }

    private fun humedad(lat: Double, lon: Double) = 40 + (abs(lon) * 7).toInt() % 50

    private fun lluvia(lat: Double, lon: Double, t: Long) =
        ((humedad(lat, lon) - 40) / 50.0 + 0.2 * sin(t / 20000.0)).coerceIn(0.0, 1.0)

    private fun clima(lat: Double, lon: Double, t: Long): Map<String, Any> {
        // The units and lang parameters are ignored, so figures are always on the Celsius scale
        // and descriptions in Spanish. OpenWeatherMap defaults to Kelvin and English.
        val temp = (temperatura(lat, lon, t) * 10).roundToInt() / 10.0
        val hum = humedad(lat, lon)
        val (icono, desc) = when {
            hum > 80 -> "10" to "lluvia ligera"
            hum > 65 -> "04" to "nubes"
            hum > 50 -> "02" to "algo de nubes"
            else -> "01" to "cielo claro"
        }
        return mapOf(
            "main" to mapOf("temp" to temp, "feels_like" to temp - 1.5, "temp_min" to temp - 1, "temp_max" to temp + 1,
                "pressure" to 1000 + (abs(lat) * 3).toInt() % 30, "humidity" to hum),
            "weather" to listOf(mapOf("description" to desc, "icon" to icono + if (hora(lon, t) in 6.0..20.0) "d" else "n")),
            "wind" to mapOf("speed" to (10 + abs(lat + lon) * 10 % 120).roundToInt() / 10.0, "deg" to (abs(lat * 10 + lon * 10)).toInt() % 360)
        )
    }

    private fun traducir(texto: String, par: String): String {
        val desde = idiomas.indexOf(par.substringBefore("|"))
        val hacia = idiomas.indexOf(par.substringAfter("|"))
        if (desde < 0 || hacia < 0) return texto
        return Regex("\\p{L}+").replace(texto) { m ->
            val fila = palabras.firstOrNull { it[desde] == m.value.lowercase() } ?: return@replace m.value
            if (m.value[0].isUpperCase()) fila[hacia].replaceFirstChar { it.uppercase() } else fila[hacia]
        }
    }
}
