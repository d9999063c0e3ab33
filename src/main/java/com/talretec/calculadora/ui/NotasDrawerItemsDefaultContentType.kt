/*
 * Returns null for any input, so no item gets a distinct content type.
 */
package com.talretec.calculadora.ui

object NotasDrawerItemsDefaultContentType : Function1<Any?, Void?> {
    override operator fun invoke(it: Any?) = null
}
