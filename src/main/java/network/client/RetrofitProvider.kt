package network.client

import android.content.Context
import android.util.Log
import app.ui.helpers.createTrustManagers
import com.google.gson.Gson
import network.tls.Tls12SocketFactory
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

class RetrofitProvider(
    private var context: Context
) {

    private var retrofit: Retrofit? = null

    /**
     * Builds Retrofit once per provider and caches it; the OkHttpClient is shared across
     * providers.
     */
    fun getRetrofit(): Retrofit {
        if (retrofit == null) {

            val callAdapterFactory: CallAdapter.Factory = RxJava2CallAdapterFactory.create()
            val builder: Retrofit.Builder = Retrofit.Builder()
            // Throws IllegalArgumentException unless the base URL ends in "/"
            builder.baseUrl("https://gateway.example/")

            builder.addCallAdapterFactory(callAdapterFactory)

            val gson = Gson()
            builder.addConverterFactory(GsonConverterFactory.create(gson))

            // Reusing the holder's client lets every provider share one connection pool.
            val client = if (HttpClientHolder.client != null) {
                HttpClientHolder.client!!
            } else {
                HttpClientHolder.client = getBaseOkHttpClient(context)
                HttpClientHolder.client!!
            }

            builder.client(client)
            this.retrofit = builder.build()
        }
        return retrofit!!
    }

    private fun getBaseOkHttpClient(context: Context): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.followRedirects(true)
        builder.followSslRedirects(true)
        builder.retryOnConnectionFailure(true)
        builder.cache(null)
        // Each of connect, write and read gets its own 240-second limit.
        builder.connectTimeout(240, TimeUnit.SECONDS)
        builder.writeTimeout(240, TimeUnit.SECONDS)
        builder.readTimeout(240, TimeUnit.SECONDS)
        try {
            // Uses the app's trust managers and limits the modern spec to TLS 1.2
            val trustManagers = createTrustManagers(context)
            // When null, OkHttp's default trust managers and connection specs stay in place.
            if (trustManagers != null) {
                // Assumes the first entry is X509; otherwise the ClassCastException is caught
                // below and defaults remain.
                val trustManager = trustManagers[0] as X509TrustManager
                val sslContext = SSLContext.getInstance("TLS")
                sslContext.init(null, trustManagers, null)
                // OkHttp needs the matching trust manager passed alongside this factory.
                val socketFactory = Tls12SocketFactory(sslContext.socketFactory)
                val tlsSpec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .build()
                // Tried in order: TLS 1.2 modern, then compatible TLS, then cleartext for plain
                // http URLs.
                val specs = ArrayList<ConnectionSpec>()
                specs.add(tlsSpec)
                specs.add(ConnectionSpec.COMPATIBLE_TLS)
                specs.add(ConnectionSpec.CLEARTEXT)
                builder.connectionSpecs(specs)
                builder.sslSocketFactory(socketFactory, trustManager)
            }
        } catch (e: Exception) {
            Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", e)
        } finally {
            // The client is built even when the TLS setup fails
            return builder.build()
        }
    }
}
