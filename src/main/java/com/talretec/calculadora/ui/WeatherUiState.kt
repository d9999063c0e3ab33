/*
 * Holds one immutable snapshot of weather screen data: readings as ready-to-show strings, hourly
 * and daily forecast lists, an air-quality value with label and color, alerts and geocoding search
 * results. Every field has a default, so a bare instance means loading, with no data and no error.
 */
package com.talretec.calculadora.ui

import com.talretec.calculadora.data.GeocodingResult

/**
 * As a data class, copy() can replace chosen fields while all others keep their current values.
 */
data class WeatherUiState(
    val isLoading: Boolean = true,
    val city: String = "",
    val country: String = "",
    val temp: String = "",
    val feelsLike: String = "",
    val tempMin: String = "",
    val tempMax: String = "",
    val description: String = "",
    val humidity: String = "",
    val windSpeed: String = "",
    val windDir: String = "",
    val pressure: String = "",
    val visibility: String = "",
    val sunrise: String = "",
    val sunset: String = "",
    val emoji: String = "\uD83C\uDF24\uFE0F",
    val hourlyForecast: List<HourlyItem> = emptyList(),
    val dailyForecast: List<DailyItem> = emptyList(),
    val aqi: Int = 0,
    val aqiLabel: String = "",
    val aqiColor: Long = 0xFF4CAF50,
    val alerts: List<WeatherAlert> = emptyList(),
    val lastUpdated: String = "",
    val searchResults: List<GeocodingResult> = emptyList(),
    val error: String? = null
)
