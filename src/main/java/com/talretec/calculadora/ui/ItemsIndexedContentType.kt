package com.talretec.calculadora.ui

import com.talretec.calculadora.data.Mensaje

class ItemsIndexedContentType(
    private val items: List<Mensaje>
): Function1<Int, Any?> {
    override fun invoke(i: Int): Any? {
        // Sin tipo de contenido: solo se accede al elemento.
        items[i]
        return null
    }
}
