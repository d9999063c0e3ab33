package com.talretec.calculadora.data

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object TraductorApi {
    /**
     * Built once, on first access; lazy's default locking lets threads share the instance.
     * Retrofit requires the trailing slash on the base URL; the system property "traductor.url"
     * points it elsewhere (runs and tests on this machine).
     */
    val service: MyMemoryService by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("traductor.url", "https://api.mymemory.translated.net/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(MyMemoryService::class.java)
    }
}
