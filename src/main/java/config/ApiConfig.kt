/*
 * Gives the HTTP client a fresh Gson converter factory, so JSON bodies map to and from the models.
 */
package config

import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Converter of the app's HTTP client: the models name their JSON keys with Gson's SerializedName.
 */
object ApiConfig {
    fun converterFactory(): Converter.Factory = GsonConverterFactory.create()
}
