/*
 * Carries one day's display row; every field is already a String.
 */
package com.talretec.calculadora.ui

data class DailyItem(
    val day: String,
    val minTemp: String,
    val maxTemp: String,
    val emoji: String,
    val description: String,
)
