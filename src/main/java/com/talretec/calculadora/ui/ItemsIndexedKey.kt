package com.talretec.calculadora.ui

import com.talretec.calculadora.data.Mensaje
import kotlin.jvm.internal.Lambda

class ItemsIndexedKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Mensaje>
): Lambda<Any>(1), Function1<Int, Any> {
    /**
     * Builds the key from the index and the item. An index outside items throws.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
