package com.talretec.calculadora.data

/** Códigos de cuenta: dos operadores y después los dígitos (ej: ++4521). */
object Calc {
    private val CODIGO = Regex("^[+\\-*/]{2}[0-9]{2,}$")

    /** Sin espacios y con los operadores de la calculadora (×, ÷, −) en su forma de teclado. */
    fun canonical(s: String): String =
        s.filterNot { it.isWhitespace() }.replace('×', '*').replace('÷', '/').replace('−', '-')

    /** Two operators, then at least two digits: four characters at the least. */
    fun esCodigo(s: String): Boolean = CODIGO.matches(s)
}
