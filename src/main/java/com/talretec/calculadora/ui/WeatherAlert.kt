/*
 * Holds one weather alert as a title, a description and an AlertLevel.
 */
package com.talretec.calculadora.ui

data class WeatherAlert(
    val title: String,
    val description: String,
    val level: AlertLevel
)
