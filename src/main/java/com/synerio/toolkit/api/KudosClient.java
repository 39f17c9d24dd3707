package com.synerio.toolkit.api;

import android.content.Context;
import android.util.Log;

import com.synerio.toolkit.R;
import com.synerio.toolkit.helpers.NetworkConnectivityInterceptor;
import com.synerio.toolkit.helpers.NetworkUtil;
import com.synerio.toolkit.requests.models.GetKudosCardRequestModel;
import com.synerio.toolkit.requests.models.GetSettingsResponseModel;

import j.a0;
import j.g0;

import java.util.concurrent.TimeUnit;

import retrofit2.b;
import retrofit2.d_2;
import retrofit2.q;
import retrofit2.r;
import retrofit2.x.a;
import retrofit2.x.f_2;
import retrofit2.x.o;
import retrofit2.x.s;
import retrofit2.x.y;

/**
 * Singleton for the kudos API. A NetworkUtil.NoConnectivityException from a failed download or
 * generate call goes to onNoConnectivity rather than onFailure.
 */
public class KudosClient {

    private static final String LOG_TAG = "i";

    private interface KudosService {

        @f_2("settings")
        b<GetSettingsResponseModel> getSettings();

        @o("kudoscard/{locale}")
        b<g0> generateKudos(@s("locale") String locale, @a GetKudosCardRequestModel body);

        @f_2
        b<g0> downloadUrl(@y String url);
    }

    private static KudosClient instance;
    private r retrofit;

    private KudosClient(Context context) {
        retrofit = createRetrofit(context);
    }

    /**
     * Only the first call builds the instance; getInstance returns null before it.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new KudosClient(context.getApplicationContext());
        }
    }

    public static KudosClient getInstance() {
        return instance;
    }

    private r createRetrofit(Context context) {
        Context appContext = context.getApplicationContext();
        // add logging interceptor to http client
        j.k0.a loggingInterceptor = new j.k0.a();
        loggingInterceptor.c(j.k0.a.a_2.NONE);
        // create http client
        a0.a httpClientBuilder = new a0.a();
        httpClientBuilder.f(120, TimeUnit.SECONDS);
        httpClientBuilder.M(120, TimeUnit.SECONDS);
        httpClientBuilder.K(120, TimeUnit.SECONDS);
        // Same size as in PlaceClient: 10,485,760 bytes under the app cache directory.
        httpClientBuilder.d(new j.d_2(appContext.getCacheDir(), 10 * 1024 * 1024)); // 10 MB
        httpClientBuilder.a(new NetworkConnectivityInterceptor(appContext));
        httpClientBuilder.a(loggingInterceptor);
        // build http client
        a0 httpClient = httpClientBuilder.c();

        // build retrofit
        r.b retrofitBuilder = new r.b();
        retrofitBuilder.b(appContext.getString(R.string.api_url));
        retrofitBuilder.a(retrofit2.w.a.a.f());
        retrofitBuilder.f(httpClient);
        return retrofitBuilder.d();
    }

    /**
     * The body is handed over as is, and the callback receives it unread.
     */
    public void downloadUrl(String downloadUrl, KudosCallback callback) {
        KudosService service = retrofit.b(KudosService.class);

        b<g0> downloadUrlCall = service.downloadUrl(downloadUrl);
        downloadUrlCall.a1(new d_2<g0>() {
            @Override
            public void onResponse(b<g0> call, q<g0> response) {
                Log.d(LOG_TAG, "download url: " + response.f());

                // Success is decided by response.f() matching "OK" in any letter case, not by
                // response.e(). Any other text goes to onFailure.
                if (response.f().equalsIgnoreCase("OK")) {
                    callback.onSuccess(response.a());
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(b<g0> call, Throwable t) {
                Log.e(LOG_TAG, "download url failed: " + t.getMessage());

                if (t instanceof NetworkUtil.NoConnectivityException) {
                    callback.onNoConnectivity();
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    public void generateKudos(String firstName, String lastName, String country, String senderEmail, String lang, KudosCallback callback) {
        KudosService service = retrofit.b(KudosService.class);

        GetKudosCardRequestModel request = new GetKudosCardRequestModel(firstName, lastName, country, senderEmail);
        // lang fills the {locale} path segment, while the names and email go in the request body.
        b<g0> generateKudosCall = service.generateKudos(lang, request);
        generateKudosCall.a1(new d_2<g0>() {
            @Override
            public void onResponse(b<g0> call, q<g0> response) {
                Log.d(LOG_TAG, "generateKudos: " + response.f());

                // Same rule as downloadUrl: only an "OK" text from response.f() counts as success.
                if (response.f().equalsIgnoreCase("OK")) {
                    callback.onSuccess(response.a());
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(b<g0> call, Throwable t) {
                Log.e(LOG_TAG, "generateKudos failed: " + t.getMessage());

                if (t instanceof NetworkUtil.NoConnectivityException) {
                    callback.onNoConnectivity();
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Unlike the two calls above, a connectivity failure here reaches onFailure rather than a
     * separate callback. Success needs response.e() to be true and a non-null body.
     */
    public void getSettings(SettingsCallback callback) {
        KudosService service = retrofit.b(KudosService.class);
        b<GetSettingsResponseModel> getSettingsCall = service.getSettings();
        getSettingsCall.a1(new d_2<GetSettingsResponseModel>() {
            @Override
            public void onResponse(b<GetSettingsResponseModel> call, q<GetSettingsResponseModel> response) {
                Log.d(LOG_TAG, "getSettings: code " + response.b() + " - message " + response.f());
                if (response.e()) {
                    GetSettingsResponseModel responseModel = response.a();
                    if (responseModel != null) {
                        callback.onSuccess(responseModel);
                    } else {
                        callback.onFailure();
                    }
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(b<GetSettingsResponseModel> call, Throwable t) {
                Log.e(LOG_TAG, "getSettings failed: " + t.getMessage());
                callback.onFailure();
            }
        });
    }
}
