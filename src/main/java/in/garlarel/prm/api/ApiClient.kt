package `in`.garlarel.prm.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the one Retrofit service. The server's address is the setting "prm.server" (a system
 * property), by default the server stand-in on this machine.
 */
object ApiClient {

    @get:JvmName("service")
    val apiService: ApiService by lazy {
        Retrofit.Builder()
                .baseUrl(System.getProperty("prm.server", "http://127.0.0.1:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
    }

    fun getApiService(): ApiService = apiService
}
