/*
 * Maps a list index to the key computed for the note at that position in items.
 */
package com.talretec.calculadora.ui

import com.talretec.calculadora.data.Nota

class NotasDrawerItemsKey(
    private val key: Function1<Nota, Any>,
    private val items: List<Nota>
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(items[index])
}
