package com.talretec.calculadora.data

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface GeoService {
    /**
     * limit caps the matching places, 5 unless the caller passes another value.
     */
    @GET("geo/1.0/direct")
    suspend fun geocode(
        @Query("q") q: String,
        @Query("limit") limit: Int = 5,
        @Query("appid") apiKey: String
    ): List<GeocodingResult>
}

/** OpenWeatherMap, en unidades métricas y descripciones en castellano. */
interface WeatherService {
    /**
     * The defaults make every call metric (°C, m/s) and Spanish unless a caller overrides them.
     */
    @GET("data/2.5/weather")
    suspend fun getCurrentWeather(
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("appid") apiKey: String,
        @Query("units") units: String = "metric",
        @Query("lang") lang: String = "es"
    ): WeatherResponse

    @GET("data/2.5/forecast")
    suspend fun getForecast(
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("appid") apiKey: String,
        @Query("units") units: String = "metric",
        @Query("lang") lang: String = "es"
    ): ForecastResponse

    /**
     * Air pollution takes no units or lang.
     */
    @GET("data/2.5/air_pollution")
    suspend fun getAirQuality(
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("appid") apiKey: String
    ): AirQualityResponse
}

object WeatherApi {
    /** The host is the system property "clima.url", so runs and tests can point it at this machine. */
    private val retrofit by lazy {
        // Built once, on first use, so setting the property later has no effect. Retrofit requires
        // the base URL to end in "/".
        Retrofit.Builder()
            .baseUrl(System.getProperty("clima.url", "https://api.openweathermap.org/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
    /**
     * Both services share one Retrofit instance, so geocoding and weather go to the same host.
     */
    val geoService: GeoService by lazy { retrofit.create(GeoService::class.java) }
    val service: WeatherService by lazy { retrofit.create(WeatherService::class.java) }
}
