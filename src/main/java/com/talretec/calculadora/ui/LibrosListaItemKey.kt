package com.talretec.calculadora.ui

// Traduce un índice de la lista a la clave del elemento correspondiente
class LibrosListaItemKey(
    private val key: (Any?) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException if index is outside items; the key function sees the book
     * name, so duplicate names yield duplicate keys.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
