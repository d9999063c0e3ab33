/*
 * Maps a list index to the content type of the note at that position in items.
 */
package com.talretec.calculadora.ui

import com.talretec.calculadora.data.Nota

class NotasDrawerItemsContentType(
    private val contentType: Function1<Nota, Any?>,
    private val items: List<Nota>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
