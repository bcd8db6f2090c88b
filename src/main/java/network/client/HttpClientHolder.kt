package network.client

import okhttp3.OkHttpClient

/**
 * Shared OkHttpClient, built once and then reused by RetrofitProvider.
 * */
object HttpClientHolder {
    /**
     * Null until the first RetrofitProvider.getRetrofit call fills it; later providers reuse it.
     */
    var client: OkHttpClient? = null
}
