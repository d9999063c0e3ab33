package com.talretec.calculadora.ui

// Tipo de contenido por defecto de la lista de libros: siempre null
internal val librosListaNullContentType: (Any?) -> Nothing? = { null }
