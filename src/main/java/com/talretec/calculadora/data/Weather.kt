/*
 * Pairs one condition's description text with its icon code.
 */
package com.talretec.calculadora.data

data class Weather(val description: String, val icon: String)
