/*
 * Holds one forecast entry, with pop falling back to 0.0 when not supplied.
 */
package com.talretec.calculadora.data

data class ForecastItem(
    val dt: Long,
    val main: Main,
    val weather: List<Weather>,
    val wind: Wind,
    val pop: Double = 0.0
)
