/*
 * Lazily builds one Retrofit instance over an OkHttp client that logs headers only, and creates
 * ServiceUrls implementations from it. Server is read only on the first build, so changing it
 * afterwards does not affect the cached client.
 */
package lorrinex.shuttle.services.services

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ServiceBaseAPI {

    private var retrofit: Retrofit? = null

    var Server : String = "https://app.shuttle.example/api/v1/"

    private fun addLoggingInterceptor():OkHttpClient.Builder{
        val interceptor = HttpLoggingInterceptor()
        // Bodies carry passwords and tokens, so only headers are logged
        interceptor.level = HttpLoggingInterceptor.Level.HEADERS
        val httpClientBuilder = OkHttpClient.Builder()
        httpClientBuilder.addInterceptor(interceptor)

        return httpClientBuilder
    }

    /**
     * The instance is built on first access and reused after that, so every service shares one
     * OkHttp client.
     */
    private val client: Retrofit
        get() {
            if (retrofit == null) {
                retrofit = Retrofit.Builder()
                    .baseUrl(Server)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(addLoggingInterceptor().build())
                    .build()
            }
            return retrofit!!
        }

    fun getURL(): ServiceUrls {
        // Each call makes a new proxy, but all proxies share the cached Retrofit.
        return client.create(ServiceUrls::class.java)
    }
}
