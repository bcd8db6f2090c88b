/*
 * Builds the app's Retrofit for its gateway calls, lazily on the first getRetrofit or getClient
 * call, and reuses it after that. The OkHttpClient behind it is shared through HttpClientHolder:
 * the first provider that needs one builds it with getBaseOkHttpClient and stores it there. Gson
 * parses the bodies, and service methods can return RxJava 2 types.
 */
package network.client;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import app.net.tls.Tls12SocketFactory;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import static app.ui.helpers.ViewHelpersKt.createTrustManagers;

public class RetrofitProvider
{
    private Context context;

    /**
     * Null until the first getRetrofit call builds it; each provider instance builds and keeps its
     * own.
     */
    private Retrofit retrofit = null;

    public RetrofitProvider(Context context)
    {
        this.context = context;
    }

    public Retrofit getRetrofit()
    {
        if (retrofit == null) {

            CallAdapter.Factory callAdapterFactory = RxJava2CallAdapterFactory.create();
            Retrofit.Builder builder = new Retrofit.Builder();
            // Throws IllegalArgumentException unless the base URL ends in "/"; the system property
            // gateway.url points the app at another gateway (the stand-in one in a local run).
            builder.baseUrl(System.getProperty("gateway.url", "https://gateway.example/"));

            builder.addCallAdapterFactory(callAdapterFactory);

            Gson gson = new Gson();
            builder.addConverterFactory(GsonConverterFactory.create(gson));

            OkHttpClient client;
            if (HttpClientHolder.INSTANCE.getClient() != null) {
                client = HttpClientHolder.INSTANCE.getClient();
            } else {
                // The first provider to need a client builds it and stores it in the holder, so
                // later providers share that client and its TLS settings.
                HttpClientHolder.INSTANCE.setClient(getBaseOkHttpClient(context));
                client = HttpClientHolder.INSTANCE.getClient();
            }

            builder.client(client);
            this.retrofit = builder.build();
        }
        return retrofit;
    }

    /** The same Retrofit, under the name some interactors use. */
    public Retrofit getClient()
    {
        return getRetrofit();
    }

    private OkHttpClient getBaseOkHttpClient(Context context)
    {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        builder.retryOnConnectionFailure(true);
        // With no response cache, every request goes to the network.
        builder.cache(null);
        // Connect, write and read each get 240 seconds.
        builder.connectTimeout(240, TimeUnit.SECONDS);
        builder.writeTimeout(240, TimeUnit.SECONDS);
        builder.readTimeout(240, TimeUnit.SECONDS);
        try {
            // Uses the app's trust managers and limits the modern spec to TLS 1.2
            TrustManager[] trustManagers = createTrustManagers(context);
            // With no trust managers, the steps below are skipped and OkHttp keeps its default TLS
            // setup.
            if (trustManagers != null) {
                // The SSLContext is given every manager, but OkHttp only gets the first one; if it
                // is not an X509TrustManager, the cast throws and the catch below handles it.
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagers, null);
                Tls12SocketFactory socketFactory = new Tls12SocketFactory(sslContext.getSocketFactory());
                ConnectionSpec tlsSpec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .build();
                ArrayList<ConnectionSpec> specs = new ArrayList<>();
                specs.add(tlsSpec);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);
                builder.connectionSpecs(specs);
                builder.sslSocketFactory(socketFactory, trustManager);
            }
        } catch (Exception e) {
            // The failure is only logged, so the timeouts and redirect settings above still apply.
            Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", e);
        }
        // The client is built even when the TLS setup fails
        return builder.build();
    }
}
