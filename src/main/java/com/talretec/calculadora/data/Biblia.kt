package com.talretec.calculadora.data

/** Un pasaje: referencia y texto (Reina-Valera 1909, dominio público). */
data class Pasaje(val ref: String, val texto: String)

/** Los libros de la Biblia en orden y un grupo corto de pasajes. */
object Biblia {
    /**
     * Sixty-six names in canonical order. The Libros tab and the search show them in this order,
     * and each search hit is matched against these exact strings.
     */
    val libros = listOf(
        "Génesis", "Éxodo", "Levítico", "Números", "Deuteronomio", "Josué", "Jueces", "Rut",
        "1 Samuel", "2 Samuel", "1 Reyes", "2 Reyes", "1 Crónicas", "2 Crónicas", "Esdras", "Nehemías",
        "Ester", "Job", "Salmos", "Proverbios", "Eclesiastés", "Cantares", "Isaías", "Jeremías",
        "Lamentaciones", "Ezequiel", "Daniel", "Oseas", "Joel", "Amós", "Abdías", "Jonás", "Miqueas",
        "Nahúm", "Habacuc", "Sofonías", "Hageo", "Zacarías", "Malaquías",
        "Mateo", "Marcos", "Lucas", "Juan", "Hechos", "Romanos", "1 Corintios", "2 Corintios",
        "Gálatas", "Efesios", "Filipenses", "Colosenses", "1 Tesalonicenses", "2 Tesalonicenses",
        "1 Timoteo", "2 Timoteo", "Tito", "Filemón", "Hebreos", "Santiago", "1 Pedro", "2 Pedro",
        "1 Juan", "2 Juan", "3 Juan", "Judas", "Apocalipsis"
    )

    /**
     * The verse of the day indexes this list by day of year modulo its size, so it must never be
     * empty. Favorites are saved by ref, so renaming a ref drops it from saved favorites. Refs
     * also build list keys, so no two entries may share one.
     */
    val pasajes = listOf(
        Pasaje("Génesis 1:1", "En el principio crió Dios los cielos y la tierra."),
        Pasaje("Salmos 23:1", "Jehová es mi pastor; nada me faltará."),
        Pasaje("Salmos 46:1", "Dios es nuestro amparo y fortaleza, nuestro pronto auxilio en las tribulaciones."),
        Pasaje("Proverbios 3:5", "Fíate de Jehová de todo tu corazón, y no estribes en tu prudencia."),
        Pasaje("Isaías 41:10", "No temas, que yo soy contigo; no desmayes, que yo soy tu Dios que te esfuerzo."),
        Pasaje("Mateo 5:9", "Bienaventurados los pacificadores: porque ellos serán llamados hijos de Dios."),
        Pasaje("Juan 3:16", "Porque de tal manera amó Dios al mundo, que ha dado á su Hijo unigénito."),
        Pasaje("Romanos 12:12", "Gozosos en la esperanza; sufridos en la tribulación; constantes en la oración."),
        Pasaje("Filipenses 4:13", "Todo lo puedo en Cristo que me fortalece.")
    )
}
