package com.talretec.calculadora.data

// Reply classes of the weather service; property names match the JSON keys.

data class Main(
    val temp: Double,
    val feels_like: Double,
    val temp_min: Double,
    val temp_max: Double,
    val pressure: Int,
    val humidity: Int
)

data class Wind(val speed: Double, val deg: Int = 0)

data class ForecastCity(val name: String, val country: String = "")

/**
 * Only the aqi of each item is mapped; Gson skips the other fields in the reply.
 */
data class AirQualityResponse(val list: List<AirQualityItem>)

data class AirQualityItem(val main: AirQualityMain)

data class AirQualityMain(val aqi: Int)
