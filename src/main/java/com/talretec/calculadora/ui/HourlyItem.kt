package com.talretec.calculadora.ui

/**
 * All fields are preformatted strings, so no unit conversion happens here.
 */
data class HourlyItem(
    val time: String,
    val temp: String,
    val emoji: String,
    val pop: String, // probabilidad de precipitación formateada
)
