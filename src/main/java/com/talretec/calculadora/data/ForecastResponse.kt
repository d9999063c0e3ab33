/*
 * Pairs a list of ForecastItem entries with one ForecastCity value.
 */
package com.talretec.calculadora.data

data class ForecastResponse(
    val list: List<ForecastItem>,
    val city: ForecastCity
)
