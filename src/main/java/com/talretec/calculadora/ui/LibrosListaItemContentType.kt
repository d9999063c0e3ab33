package com.talretec.calculadora.ui

// Traduce un índice de la lista al tipo de contenido del elemento correspondiente
class LibrosListaItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    /**
     * Like the key lookup, index must be within items; the element, not the index, is passed to
     * contentType.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
