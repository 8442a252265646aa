/*
 * Builds a Retrofit instance with a lenient Gson converter for the given base URL and returns a
 * service proxy from it. Every getService call rebuilds the client and overwrites the shared
 * static field.
 */
package vng.com.gtsdk.core.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class GTAPIClient {

    private static Retrofit retrofit = null;

    private static Retrofit init(String url) {
        retrofit = null;
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit;
    }

    public static <T> T getService(String url, Class<T> service) {
        return init(url).create(service);
    }

}
