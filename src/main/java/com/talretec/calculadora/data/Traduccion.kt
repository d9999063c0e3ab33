package com.talretec.calculadora.data

import retrofit2.http.GET
import retrofit2.http.Query

/** MyMemory: langpair is "origen|destino", e.g. "es|en". */
interface MyMemoryService {
    /**
     * Relative path, resolved against the base URL of the Retrofit instance that builds this
     * service.
     */
    @GET("get")
    suspend fun traducir(@Query("q") q: String, @Query("langpair") langpair: String): TraduccionResponse
}

data class TraduccionResponse(val responseData: TraduccionData)

data class TraduccionData(val translatedText: String = "")

/** Idiomas del traductor: código y nombre. */
object Idiomas {
    val lista = listOf(
        "es" to "Español",
        "en" to "Inglés",
        "pt" to "Portugués",
        "fr" to "Francés",
        "it" to "Italiano",
        "de" to "Alemán"
    )

    /**
     * Unknown codes are shown as the code itself, so "ja" stays "ja".
     */
    fun nombre(code: String): String = lista.firstOrNull { it.first == code }?.second ?: code
}
