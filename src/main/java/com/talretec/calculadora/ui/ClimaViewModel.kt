/*
 * Drives a weather screen: it resolves a place to coordinates through the geocoding service,
 * fetches current weather, forecast and air quality for those coordinates together, and reduces
 * them to display strings in one WeatherUiState published through a StateFlow. The entry points
 * cargarInicial, recargar and loadWeatherForCity end in loadWeatherForCoords, which owns the
 * loading flag and the error text, while searchCity only fills the suggestion list. The private
 * builders and mappers turn raw forecast entries into hourly rows, daily rows, alerts and labels.
 * All network work runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
 */
package com.talretec.calculadora.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.talretec.calculadora.data.ForecastResponse
import com.talretec.calculadora.data.GeocodingResult
import com.talretec.calculadora.data.WeatherApi
import com.talretec.calculadora.data.WeatherResponse
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ClimaViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Only this class writes the mutable flow; observers get the read-only state below, which
     * holds the latest full snapshot.
     */
    private val _state = MutableStateFlow(WeatherUiState())
    val state: StateFlow<WeatherUiState> = _state

    /**
     * Guards cargarInicial against repeated calls; it is set before the coroutine starts, so
     * calling cargarInicial again does not retry a failed first load.
     */
    private var yaCargo = false
    /**
     * Fallback place: its name is geocoded on first load, and the fixed coordinates below are used
     * whenever geocoding returns nothing or throws.
     */
    private val ciudadDefault = "Buenos Aires"
    private val latDefault = -34.6037
    private val lonDefault = -58.3816

    // Clave de la API del clima
    private val apiKey = "YOUR_API_KEY" // ← PEGÁ TU CLAVE ACÁ

    /**
     * Loads the default city once per ViewModel; past the guard, an empty geocoding result and an
     * exception both still end in a weather request.
     */
    fun cargarInicial() {
        if (yaCargo) return
        yaCargo = true
        viewModelScope.launch {
            try {
                val result = WeatherApi.geoService
                    .geocode(ciudadDefault, apiKey = apiKey).firstOrNull()
                if (result != null) {
                    loadWeatherForCoords(result.lat, result.lon)
                } else {
                    loadWeatherForCoords(latDefault, lonDefault)
                }
            } catch (e: Exception) {
                loadWeatherForCoords(latDefault, lonDefault)
            }
        }
    }

    /**
     * Refreshes by geocoding the city name currently held in state; an empty name skips geocoding
     * and goes straight to the default coordinates.
     */
    fun recargar() {
        val city = _state.value.city
        if (city.isNotEmpty()) {
            viewModelScope.launch {
                try {
                    val result = WeatherApi.geoService
                        .geocode(city, apiKey = apiKey).firstOrNull()
                    if (result != null) {
                        loadWeatherForCoords(result.lat, result.lon)
                    } else {
                        loadWeatherForCoords(latDefault, lonDefault)
                    }
                } catch (e: Exception) {
                    loadWeatherForCoords(latDefault, lonDefault)
                }
            }
        } else {
            loadWeatherForCoords(latDefault, lonDefault)
        }
    }

    /**
     * Takes a suggestion picked from the search list, clears the list and shows loading at once,
     * then reuses its coordinates without geocoding again.
     */
    fun loadWeatherForCity(result: GeocodingResult) {
        _state.value = _state.value.copy(isLoading = true, searchResults = emptyList())
        loadWeatherForCoords(result.lat, result.lon)
    }

    /**
     * Queries shorter than three characters only clear suggestions: "Ro" makes no request but
     * "Ros" does. A failed request is swallowed, leaving the previous suggestions in place.
     */
    fun searchCity(query: String) {
        if (query.length < 3) {
            _state.value = _state.value.copy(searchResults = emptyList())
            return
        }
        viewModelScope.launch {
            try {
                val results = WeatherApi.geoService.geocode(query, apiKey = apiKey)
                _state.value = _state.value.copy(searchResults = results)
            } catch (_: Exception) {}
        }
    }

    fun clearSearch() {
        _state.value = _state.value.copy(searchResults = emptyList())
    }

    /**
     * Sets loading and clears suggestions synchronously, then fetches in a coroutine. On success
     * the whole state is replaced, so any field not passed below takes its WeatherUiState default;
     * on failure only isLoading and error change and the weather already shown stays.
     */
    private fun loadWeatherForCoords(lat: Double, lon: Double) {
        _state.value = _state.value.copy(isLoading = true, searchResults = emptyList())
        viewModelScope.launch {
            try { coroutineScope {
                // The three requests run in parallel. If any of them fails, coroutineScope throws
                // into the catch below, and none of the results are used.
                val weatherDeferred = async { WeatherApi.service.getCurrentWeather(lat, lon, apiKey) }
                val forecastDeferred = async { WeatherApi.service.getForecast(lat, lon, apiKey) }
                val airDeferred = async { WeatherApi.service.getAirQuality(lat, lon, apiKey) }

                val weather = weatherDeferred.await()
                val forecast = forecastDeferred.await()
                val airQuality = airDeferred.await()

                // A missing weather entry falls back to a fixed icon code and an empty description
                // instead of failing the whole load.
                val icon = weather.weather.firstOrNull()?.icon ?: "01d"
                val emoji = iconToEmoji(icon)
                val desc = weather.weather.firstOrNull()?.description
                    ?.replaceFirstChar { it.uppercase() } ?: ""

                val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
                // Sunrise and sunset arrive as Unix seconds while Date expects milliseconds; the
                // format uses the device time zone, not the city's.
                val sunrise = sdf.format(Date(weather.sys.sunrise * 1000))
                val sunset = sdf.format(Date(weather.sys.sunset * 1000))

                // 0 marks a missing reading; aqiLabel turns it into "--", aqiColor into its else
                // colour, and buildAlerts ignores it.
                val aqi = airQuality.list.firstOrNull()?.main?.aqi ?: 0

                val hourly = buildHourly(forecast)
                val daily = buildDaily(forecast)

                val aqiDesc = aqiLabel(aqi)
                val aqiCol = aqiColor(aqi)
                val alerts = buildAlerts(weather, forecast, aqi)

                val now = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())

                _state.value = WeatherUiState(
                    isLoading = false,
                    city = weather.name,
                    country = weather.sys.country,
                    temp = "${weather.main.temp.roundToInt()}°C",
                    feelsLike = "${weather.main.feels_like.roundToInt()}°C",
                    tempMin = "${weather.main.temp_min.roundToInt()}°",
                    tempMax = "${weather.main.temp_max.roundToInt()}°",
                    description = desc,
                    humidity = "${weather.main.humidity}%",
                    windSpeed = "${weather.wind.speed} m/s",
                    windDir = degToDir(weather.wind.deg),
                    pressure = "${weather.main.pressure} hPa",
                    visibility = "${weather.visibility / 1000} km",
                    sunrise = sunrise,
                    sunset = sunset,
                    emoji = emoji,
                    hourlyForecast = hourly,
                    dailyForecast = daily,
                    aqi = aqi,
                    aqiLabel = aqiDesc,
                    aqiColor = aqiCol,
                    alerts = alerts,
                    lastUpdated = "Actualizado a las $now"
                )
            } } catch (e: Exception) {
                _state.value = _state.value.copy(
                    isLoading = false,
                    error = "Sin conexión: ${e.message}"
                )
            }
        }
    }

    /**
     * Uses the first eight forecast entries in list order. Rain chance shows only above 10
     * percent: pop 0.35 becomes "35%", while 0.1 gives an empty string.
     */
    private fun buildHourly(forecast: ForecastResponse): List<HourlyItem> {
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
        return forecast.list.take(8).map { item ->
            val hour = sdf.format(Date(item.dt * 1000))
            val temp = "${item.main.temp.roundToInt()}°"
            val icon = item.weather.firstOrNull()?.icon ?: "01d"
            val emoji = iconToEmoji(icon)
            val rain = if (item.pop > 0.1) "${(item.pop * 100).roundToInt()}%" else ""
            HourlyItem(hour, temp, emoji, rain)
        }
    }

    /**
     * Buckets entries by calendar date in the device time zone; groupBy keeps first-appearance
     * order, so the first five keys are the earliest five dates in list order.
     */
    private fun buildDaily(forecast: ForecastResponse): List<DailyItem> {
        val sdf = SimpleDateFormat("EEE", Locale("es"))
        val grouped = forecast.list.groupBy {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(it.dt * 1000))
        }
        return grouped.entries.take(5).map { (_, items) ->
            val tempMin = items.minOf { it.main.temp_min }.roundToInt()
            val tempMax = items.maxOf { it.main.temp_max }.roundToInt()
            // Icon and description come from the middle entry of each day: 8 entries pick index 4,
            // 3 entries index 1, a single entry index 0.
            val icon = items[items.size / 2].weather.firstOrNull()?.icon ?: "01d"
            val desc = items[items.size / 2].weather.firstOrNull()?.description
                ?.replaceFirstChar { it.uppercase() } ?: ""
            val day = sdf.format(Date(items.first().dt * 1000))
                .replaceFirstChar { it.uppercase() }
            DailyItem(day, "$tempMin°", "$tempMax°", iconToEmoji(icon), desc)
        }
    }

    /**
     * Each check is independent, so several alerts can appear together; cold and heat exclude each
     * other since one temperature cannot be below 5 and above 35. Rain looks only at the first
     * four forecast entries and needs a probability strictly above 0.6.
     */
    private fun buildAlerts(
        weather: WeatherResponse,
        forecast: ForecastResponse,
        aqi: Int
    ): List<WeatherAlert> {
        val list = mutableListOf<WeatherAlert>()
        val rainLikely = forecast.list.take(4).any { it.pop > 0.6 }
        if (rainLikely) {
            list.add(WeatherAlert("🌧️ Lluvia esperada",
                "Probabilidad de lluvia alta en las próximas horas. Llevá paraguas.",
                AlertLevel.WARNING))
        }
        if (weather.wind.speed > 10) {
            list.add(WeatherAlert("💨 Viento fuerte",
                "Viento de ${weather.wind.speed} m/s. Tomá precauciones.",
                AlertLevel.WARNING))
        }
        if (weather.main.temp < 5) {
            list.add(WeatherAlert("🥶 Alerta por frío",
                "Temperatura de ${weather.main.temp.roundToInt()}°C. Abrigate bien.",
                AlertLevel.DANGER))
        }
        if (weather.main.temp > 35) {
            list.add(WeatherAlert("🌡️ Alerta por calor",
                "Temperatura de ${weather.main.temp.roundToInt()}°C. Hidratate y evitá el sol directo.",
                AlertLevel.DANGER))
        }
        // Levels 4 and 5 trigger this; the label is lowercased to fit inside the sentence.
        if (aqi >= 4) {
            list.add(WeatherAlert("😷 Calidad del aire",
                "Calidad del aire ${aqiLabel(aqi).lowercase()}. Evitá actividad física al aire libre.",
                AlertLevel.WARNING))
        }
        return list
    }

    /**
     * Only the first two characters of the code are matched, so codes differing after that share
     * an emoji; unknown prefixes get the same emoji as "02".
     */
    private fun iconToEmoji(icon: String): String = when (icon.take(2)) {
        "01" -> "☀️"
        "02" -> "🌤️"
        "03" -> "⛅"
        "04" -> "☁️"
        "09" -> "🌧️"
        "10" -> "🌦️"
        "11" -> "⛈️"
        "13" -> "❄️"
        "50" -> "🌫️"
        else -> "🌤️"
    }

    /**
     * Rounds to the nearest of eight 45-degree sectors: 100 gives 2.22, rounded 2, "E"; 350 gives
     * 7.78, rounded 8, wrapped by % 8 to 0, "N". A negative angle such as -30 rounds to -1, which
     * getOrElse maps to "NO".
     */
    private fun degToDir(deg: Int): String {
        val dirs = listOf("N","NE","E","SE","S","SO","O","NO")
        return dirs.getOrElse((deg / 45.0).roundToInt() % 8) { "NO" }
    }

    /**
     * Expects levels 1 to 5; anything else, including 0 for a missing reading, shows "--".
     */
    private fun aqiLabel(aqi: Int): String = when(aqi) {
        1 -> "Buena"; 2 -> "Regular"; 3 -> "Moderada"; 4 -> "Mala"; 5 -> "Muy mala"
        else -> "--"
    }

    /**
     * Returns a packed colour as Long; any value outside 1 to 4 takes the last colour, so 5 and a
     * missing 0 look the same.
     */
    private fun aqiColor(aqi: Int): Long = when(aqi) {
        1 -> 0xFF4CAF50L; 2 -> 0xFF8BC34AL; 3 -> 0xFFFFC107L
        4 -> 0xFFFF5722L; else -> 0xFF9C27B0L
    }
}
