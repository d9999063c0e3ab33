/*
 * Sunrise, sunset and country, each defaulted so the object builds without data.
 */
package com.talretec.calculadora.data

data class Sys(
    val sunrise: Long = 0,
    val sunset: Long = 0,
    val country: String = ""
)
