/*
 * Talks to the app's own API for settings and card generation through one shared instance built by
 * init. Each method creates the KudosService proxy, sends one asynchronous call and reports to a
 * callback. Requests pass through a 10 MB disk cache, a connectivity interceptor and a logging
 * interceptor set to log nothing. generateKudos and downloadUrl hand back the raw ResponseBody and
 * route a NetworkUtil.NoConnectivityException to onNoConnectivity. getSettings parses JSON into
 * GetSettingsResponseModel instead. getInstance returns null until init has run.
 */
package com.synerio.toolkit.api;

import android.content.Context;
import android.util.Log;

import com.synerio.toolkit.R;
import com.synerio.toolkit.helpers.NetworkConnectivityInterceptor;
import com.synerio.toolkit.helpers.NetworkUtil;
import com.synerio.toolkit.requests.models.GetKudosCardRequestModel;
import com.synerio.toolkit.requests.models.GetSettingsResponseModel;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.ResponseBody;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

public class KudosClient {

    private static final String LOG_TAG = KudosClient.class.getSimpleName();

    /**
     * Calls typed as ResponseBody skip Gson conversion, so callers get the response bytes exactly
     * as sent.
     */
    private interface KudosService {

        @GET("settings")
        Call<GetSettingsResponseModel> getSettings();

        @POST("kudoscard/{locale}")
        Call<ResponseBody> generateKudos(@Path("locale") String locale, @Body GetKudosCardRequestModel body);

        @GET
        Call<ResponseBody> downloadUrl(@Url String url);
    }

    /**
     * Null until init runs; later init calls keep the first instance.
     */
    private static KudosClient instance;
    private Retrofit retrofit;

    private KudosClient(Context context) {
        retrofit = createRetrofit(context);
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new KudosClient(context.getApplicationContext());
        }
    }

    public static KudosClient getInstance() {
        return instance;
    }

    private Retrofit createRetrofit(Context context) {
        Context appContext = context.getApplicationContext();
        // add logging interceptor to http client
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // create http client
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(120, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(120, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(120, TimeUnit.SECONDS);
        // 10 * 1024 * 1024 = 10,485,760 bytes in the app's cache directory; OkHttp stores
        // responses there when their HTTP cache headers allow it.
        httpClientBuilder.cache(new okhttp3.Cache(appContext.getCacheDir(), 10 * 1024 * 1024)); // 10 MB
        // Application interceptors run in the order they are added, so the connectivity
        // interceptor sees each request before the logging interceptor.
        httpClientBuilder.addInterceptor(new NetworkConnectivityInterceptor(appContext));
        httpClientBuilder.addInterceptor(loggingInterceptor);
        // build http client
        OkHttpClient httpClient = httpClientBuilder.build();

        // build retrofit
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(appContext.getString(R.string.api_url));
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        retrofitBuilder.client(httpClient);
        return retrofitBuilder.build();
    }

    public void downloadUrl(String downloadUrl, KudosCallback callback) {
        KudosService service = retrofit.create(KudosService.class);

        Call<ResponseBody> downloadUrlCall = service.downloadUrl(downloadUrl);
        downloadUrlCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d(LOG_TAG, "download url: " + response.message());

                // Success is decided by the status code, as HTTP/2 answers carry no status text.
                if (response.isSuccessful()) {
                    // The callback receives the unread ResponseBody and must read and close it,
                    // since OkHttp holds the connection until the body is closed.
                    callback.onSuccess(response.body());
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(LOG_TAG, "download url failed: " + t.getMessage());

                // Only this exception type goes to onNoConnectivity; timeouts and other I/O errors
                // go to onFailure.
                if (t instanceof NetworkUtil.NoConnectivityException) {
                    callback.onNoConnectivity();
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    public void generateKudos(String recipient, String message, String sender, String date, String lang, KudosCallback callback) {
        KudosService service = retrofit.create(KudosService.class);

        // recipient, message, sender and date are passed through as given; date is a plain String
        // and is not formatted here.
        GetKudosCardRequestModel request = new GetKudosCardRequestModel(recipient, message, sender, date);
        // lang fills the {locale} path segment, while the card's fields go in the request body.
        Call<ResponseBody> generateKudosCall = service.generateKudos(lang, request);
        generateKudosCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d(LOG_TAG, "generateKudos: " + response.message());

                // Same rule as downloadUrl: only a successful status code counts as success.
                if (response.isSuccessful()) {
                    // As in downloadUrl, the caller owns this body and must close it after
                    // reading.
                    callback.onSuccess(response.body());
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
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
     * separate callback. Success needs response.isSuccessful() to be true and a non-null body.
     */
    public void getSettings(SettingsCallback callback) {
        KudosService service = retrofit.create(KudosService.class);
        Call<GetSettingsResponseModel> getSettingsCall = service.getSettings();
        getSettingsCall.enqueue(new Callback<GetSettingsResponseModel>() {
            @Override
            public void onResponse(Call<GetSettingsResponseModel> call, Response<GetSettingsResponseModel> response) {
                Log.d(LOG_TAG, "getSettings: code " + response.code() + " - message " + response.message());
                if (response.isSuccessful()) {
                    GetSettingsResponseModel responseModel = response.body();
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
            public void onFailure(Call<GetSettingsResponseModel> call, Throwable t) {
                // A missing connection also lands here, so SettingsCallback has no separate
                // connectivity outcome.
                Log.e(LOG_TAG, "getSettings failed: " + t.getMessage());
                callback.onFailure();
            }
        });
    }
}
