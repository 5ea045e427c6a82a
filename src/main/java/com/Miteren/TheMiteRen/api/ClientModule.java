package com.Miteren.TheMiteRen.api;

import com.Miteren.TheMiteRen.AppConfig;
import com.Miteren.TheMiteRen.inject.AppPreferences;
import com.Miteren.TheMiteRen.network.ApiCallback;
import com.Miteren.TheMiteRen.network.MiterenApiService;

import java.io.IOException;

import javax.inject.Named;
import javax.inject.Singleton;

import dagger.Provides;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Supplies the two DeviceSources behind the MiterenApiService (see DeviceRepositoryFactory).
 */
@dagger.Module
public class ClientModule {
    /**
     * The server at the base URL from native-lib; every request carries the signed-in user's
     * stored auth header as "Authorization".
     */
    @Provides
    @Singleton
    @Named("remote")
    DeviceSource provideRemoteDeviceSource(AppPreferences prefs) {
        MiterenApiService service = createService(new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(prefs.getAuthHeader().isEmpty() ? chain.request()
                        : chain.request().newBuilder().header("Authorization", prefs.getAuthHeader()).build()))
                .build());
        return () -> service;
    }

    /**
     * The phone without a network: every call ends at once as a network failure, so the view
     * models fall back to what they stored.
     */
    @Provides
    @Singleton
    @Named("local")
    DeviceSource provideLocalDeviceSource(AppPreferences prefs) {
        MiterenApiService service = createService(new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    throw new IOException("No network connection");
                })
                .build());
        return () -> service;
    }

    private static MiterenApiService createService(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(AppConfig.baseUrl)
                .client(client)
                .addCallAdapterFactory(ApiCallback.DISPATCH)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MiterenApiService.class);
    }
}
