/*
 * Turns an index-and-message key function into an index-only lookup over items.
 */
package com.talretec.calculadora.ui

import com.talretec.calculadora.data.Mensaje

class ItemsIndexedKey(
    private val key: (Int, Mensaje) -> Any,
    private val items: List<Mensaje>
): Function1<Int, Any> {
    override fun invoke(i: Int): Any = key(i, items[i])
}
