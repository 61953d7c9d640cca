/*
 * Builds the single Retrofit client that every RetrofitService call goes through. It uses an
 * OkHttp client with a header interceptor and a logging interceptor, plus a Gson converter for
 * JSON bodies. The Retrofit instance is created when the object is first touched. The service
 * proxy is created lazily, on the first read of retrofitService.
 */
package `in`.gov.mivivik.ashadhara.webservice

import `in`.gov.mivivik.ashadhara.BuildConfig
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitBuilder {

    /**
     * Relative paths such as v1/login resolve after the api/ segment. Retrofit rejects a base URL
     * without a trailing slash, so any override through the system property needs one too.
     */
    private const val BASE_URL = "https://health-portal.example/api/"

    /**
     * creating the Retrofit object by passing the OkHttp client
     * (the system property ashadhara.baseUrl, where set, points it at another backend)
     */
    private val retrofitObject = Retrofit.Builder()
        .baseUrl(System.getProperty("ashadhara.baseUrl", BASE_URL))
        .client(getOkHttpClient())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * creating an API object
     */
    val retrofitService: RetrofitService by lazy {

        retrofitObject.create(RetrofitService::class.java)
    }

    /**
     * creating the OKHttp Client for Retrofit and adding the Interceptor here
     */
    private fun getOkHttpClient(): OkHttpClient {

        val loggingInterceptor = HttpLoggingInterceptor()
        // Debug builds log full headers and bodies for requests and responses; release builds log
        // nothing.
        if (BuildConfig.DEBUG) {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        } else loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        val httpInterceptor: Interceptor = object : Interceptor {

            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {

                val builder = chain.request().newBuilder()

                builder.addHeader("Authorization", "")
                return chain.proceed(builder.build())
            }
        }

        // Interceptors run in the order they are added, so the logging interceptor sees each
        // request after the Authorization header is attached.
        return OkHttpClient.Builder().run {
            addInterceptor(httpInterceptor)
            addInterceptor(loggingInterceptor)

            // Only the connect timeout is raised; the read and write timeouts stay at OkHttp's
            // defaults.
            connectTimeout(30, TimeUnit.SECONDS)
            build()
        }
    }
}
