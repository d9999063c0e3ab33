/*
 * One place's weather reply; visibility and sys fall back when omitted.
 */
package com.talretec.calculadora.data

data class WeatherResponse(
    val name: String,
    val main: Main,
    val weather: List<Weather>,
    val wind: Wind,
    val visibility: Int = 10000,
    val sys: Sys = Sys()
)
