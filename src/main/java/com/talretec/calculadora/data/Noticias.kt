/*
 * Serves a fixed, in-memory set of fifteen news items and two lookups over it. The list is built
 * once, when the object is first used. Each entry pairs fixed text with a cover image URL that img
 * builds from a seed string at 800 by 500, so a given seed always gives the same URL. buscar
 * narrows the list with a case-insensitive substring query, and por fetches a single item by its
 * numeric id. Neither one changes the list, so repeated calls with the same input give the same
 * result.
 */
package com.talretec.calculadora.data

object Noticias {

    // Portada de cada noticia: imagen fija por semilla, 800x500.
    private fun img(seed: String) =
        "https://picsum.photos/seed/" + seed + "/800/500"

    /**
     * Ids run from 1 to 15 with no repeats, and por depends on that: it returns the first match,
     * so a repeated id would hide every later entry that has it. The hace values are fixed text
     * and are not worked out from the current time, so they never age while the app runs.
     */
    val lista = listOf(
        Noticia(
            1, "Tecnología",
            "Una IA desarrollada localmente promete agilizar los controles oftalmológicos",
            "Portal Tecno", "hace 2 h",
            "Un equipo de investigación presentó un sistema de inteligencia artificial capaz de detectar señales tempranas de daño en la vista a partir de imágenes. Sus responsables afirman que podría acortar los tiempos de diagnóstico en centros de salud.",
            img("eyeai")
        ),
        Noticia(
            2, "Economía",
            "Sorpresa en los mercados: una empresa tecnológica se disparó más de 20% en un día",
            "Diario Financiero", "hace 40 min",
            "La acción trepó con fuerza tras conocerse sus resultados trimestrales, por encima de lo que esperaban los analistas. El movimiento reavivó el interés por el sector tecnológico.",
            img("wallst")
        ),
        Noticia(
            3, "Tecnología",
            "Nostalgia móvil: los teléfonos ultrarresistentes que marcaron una época",
            "Portal Tecno", "hace 3 h",
            "Antes de los smartphones, una generación de equipos se hizo famosa por su resistencia y su batería de días. Repasamos los modelos que competían por el trono de lo indestructible.",
            img("oldphone")
        ),
        Noticia(
            4, "Tecnología",
            "Cómo recuperar mensajes borrados sin instalar aplicaciones externas",
            "Guía Digital", "hace 5 h",
            "Existen métodos oficiales para restaurar conversaciones eliminadas usando copias de seguridad. Te contamos los pasos para intentar recuperarlas de forma segura.",
            img("chatapp")
        ),
        Noticia(
            5, "Cultura",
            "Los animes más vistos del fin de semana según las plataformas",
            "Cultura Pop", "hace 6 h",
            "El ranking de reproducciones volvió a mostrar el peso de los estrenos de temporada. Estos son los títulos que lideraron las listas en los últimos días.",
            img("anime")
        ),
        Noticia(
            6, "Mundo",
            "Corea del Norte anuncia cambios en la cúpula de su Ministerio de Defensa",
            "Agencia Global", "hace 4 h",
            "El anuncio se produjo en medio de tensiones regionales. Observadores internacionales analizan el alcance de la reestructuración anunciada por el régimen.",
            img("world1")
        ),
        Noticia(
            7, "Mundo",
            "La marina británica vigiló durante días a buques rusos cerca de sus aguas",
            "Agencia Global", "hace 7 h",
            "En un contexto de tensión con Moscú, fuerzas navales realizaron un seguimiento de embarcaciones que navegaban próximas a la costa. No se reportaron incidentes.",
            img("navy")
        ),
        Noticia(
            8, "Salud",
            "Desarrollan un sistema que detecta señales de Parkinson a partir de la escritura",
            "Ciencia Hoy", "hace 8 h",
            "El método analiza patrones en ejercicios de escritura a mano para identificar indicios tempranos de la enfermedad. Los investigadores destacan su potencial como herramienta de apoyo.",
            img("health1")
        ),
        Noticia(
            9, "Mundo",
            "Fuertes inundaciones dejan comunidades aisladas y complican el acceso",
            "Agencia Global", "hace 9 h",
            "Las lluvias intensas provocaron crecidas que afectaron a varias localidades. Equipos de emergencia trabajan para asistir a las familias y restablecer los caminos.",
            img("flood")
        ),
        Noticia(
            10, "Deportes",
            "Con Lionel Messi, Inter Miami cierra su preparación antes del próximo desafío",
            "Deporte Total", "hace 1 h",
            "El equipo disputará un encuentro clave con su figura como protagonista. El cuerpo técnico define el once para llegar de la mejor manera al debut oficial.",
            img("soccer")
        ),
        Noticia(
            11, "Deportes",
            "Mercado de pases: se define el futuro de una de las grandes figuras del torneo",
            "Deporte Total", "hace 2 h",
            "Las negociaciones entran en su etapa final y todo indica que habrá novedades en las próximas horas. Los hinchas siguen con atención cada movimiento.",
            img("transfer")
        ),
        Noticia(
            12, "Deportes",
            "Las Leonas avanzan en el Mundial de hockey tras un partido intenso",
            "Deporte Total", "hace 3 h",
            "El seleccionado se metió entre los mejores luego de un cruce cargado de emoción. El equipo va por más en la próxima instancia del certamen.",
            img("hockey")
        ),
        Noticia(
            13, "Economía",
            "Actividad económica: analistas debaten si el repunte se sostiene",
            "Diario Financiero", "hace 5 h",
            "Mientras algunos sectores muestran señales de aceleración, los especialistas discuten la solidez de la recuperación. Los próximos datos serán clave.",
            img("economy2")
        ),
        Noticia(
            14, "Clima",
            "Anticipan un fin de semana con temperaturas agradables y cielo despejado",
            "Meteo Red", "hace 3 h",
            "El pronóstico indica jornadas templadas y vientos leves. Se recomienda aprovechar las actividades al aire libre y mantener la hidratación.",
            img("weather")
        ),
        Noticia(
            15, "Cultura",
            "Una familia organiza una campaña solidaria para costear un tratamiento",
            "Diario Regional", "hace 10 h",
            "Vecinos y organizaciones se sumaron a la iniciativa para brindar apoyo. La comunidad se movilizó para colaborar con la causa.",
            img("community")
        )
    )

    /** Busca por texto libre sobre título, categoría y cuerpo. */
    fun buscar(q: String): List<Noticia> {
        // Trimming drops only outer spaces: "  Salud " becomes "salud". Inner spaces stay, so a
        // multi-word query must appear as that exact run of words. Lowercasing both sides makes
        // the match case-insensitive but not accent-insensitive, so "tecnologia" does not find
        // "Tecnología".
        val s = q.trim().lowercase()
        // A blank or all-space query returns the whole list rather than an empty result, so an
        // empty search box shows every item.
        if (s.isEmpty()) return lista
        // filter keeps list order and keeps an item if any of the three fields contains the query;
        // fuente and hace are not searched. Example: "salud" matches item 8 through its category
        // and item 1 because its body mentions centros de salud, so the result is items 1 and 8 in
        // that order.
        return lista.filter {
            it.titulo.lowercase().contains(s) ||
            it.categoria.lowercase().contains(s) ||
            it.cuerpo.lowercase().contains(s)
        }
    }

    /**
     * Returns null when no item has the id, for example por(16) or por(0), so callers must handle
     * the missing case.
     */
    fun por(id: Int): Noticia? = lista.find { it.id == id }
}
