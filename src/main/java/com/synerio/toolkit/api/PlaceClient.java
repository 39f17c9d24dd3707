/*
 * Looks up addresses with a place web service. getAutocomplete turns typed text into address
 * predictions, and getDetails turns a chosen prediction's place id into country, state, post code,
 * county and city. Both calls send the same sessionToken, which the constructor sets and
 * resetSessionToken replaces with a fresh random UUID. A run of autocomplete requests and the
 * details request after it therefore share one token until a caller resets it. Results use the
 * language of the device's default locale, and getInstance returns null until init has run.
 */
package com.synerio.toolkit.api;

import android.content.Context;
import android.util.Log;

import com.synerio.toolkit.R;
import com.synerio.toolkit.models.PlaceAutocompleteModel;
import com.synerio.toolkit.requests.models.GetAutocompleteResponseModel;
import com.synerio.toolkit.requests.models.GetDetailsResponseModel;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class PlaceClient {

    private static final String LOG_TAG = PlaceClient.class.getSimpleName();

    /**
     * Both endpoints take the API key, language and session token as query parameters; fields
     * limits what details returns, and types limits which autocomplete results come back.
     */
    private interface PlaceService {

        @GET("details/json")
        Call<GetDetailsResponseModel> getDetails(@Query("key") String apiKey, @Query("place_id") String placeId, @Query("language") String language,
                                              @Query("fields") String fields, @Query("sessiontoken") String sessionToken);

        @GET("autocomplete/json")
        Call<GetAutocompleteResponseModel> getAutocomplete(@Query("key") String apiKey, @Query("language") String language, @Query("types") String types,
                                                        @Query("input") String address, @Query("sessiontoken") String sessionToken);
    }

    private static PlaceClient instance;
    private Context context;
    private Retrofit retrofit;
    /**
     * Random UUID string, set in the constructor and never null after it; both calls send it until
     * resetSessionToken replaces it.
     */
    private String sessionToken;

    private PlaceClient(Context context) {
        retrofit = createRetrofit(context);
        this.context = context;
        // Runs after retrofit and context are set, so the very first request already carries a
        // token.
        this.resetSessionToken();
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new PlaceClient(context.getApplicationContext());
        }
    }

    public static PlaceClient getInstance() {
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
        // Same 10 MB disk cache as KudosClient but without a connectivity interceptor, so an
        // offline call just reaches onFailure.
        httpClientBuilder.cache(new okhttp3.Cache(appContext.getCacheDir(), 10 * 1024 * 1024)); // 10 MB
        httpClientBuilder.addInterceptor(loggingInterceptor);
        // build http client
        OkHttpClient httpClient = httpClientBuilder.build();

        // build retrofit
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(appContext.getString(R.string.place_api_url));
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        retrofitBuilder.client(httpClient);
        return retrofitBuilder.build();
    }

    public void getAutocomplete(String address, AutocompleteCallback callback) {
        PlaceService service = retrofit.create(PlaceService.class);

        // Locale.getDefault().getLanguage() gives a code such as "en"; "address" restricts
        // predictions to addresses, and address is the user's typed text.
        Call<GetAutocompleteResponseModel> getAutocompleteCall = service.getAutocomplete(context.getString(R.string.place_api_key),
                Locale.getDefault().getLanguage(), "address", address, sessionToken);
        getAutocompleteCall.enqueue(new Callback<GetAutocompleteResponseModel>() {
            @Override
            public void onResponse(Call<GetAutocompleteResponseModel> call, Response<GetAutocompleteResponseModel> response) {
                Log.d(LOG_TAG, "getAutocomplete: code " + response.code() + " - message " + response.message());
                if (response.isSuccessful()) {
                    GetAutocompleteResponseModel responseModel = response.body();
                    if (responseModel != null) {
                        List<PlaceAutocompleteModel> predictions = new ArrayList<>();
                        // A status other than "OK" still ends in onSuccess with an empty list.
                        // Only a false response.isSuccessful() or a null body leads to onFailure.
                        if (responseModel.status.equalsIgnoreCase("OK")) {
                            // Each prediction keeps its place_id for a later getDetails call, with
                            // main_text and secondary_text as its two display lines.
                            for (GetAutocompleteResponseModel.Prediction prediction : responseModel.predictions) {
                                predictions.add(
                                        new PlaceAutocompleteModel(prediction.place_id,
                                                prediction.structured_formatting.main_text, prediction.structured_formatting.secondary_text)
                                );
                            }
                        }
                        callback.onSuccess(predictions);
                    } else {
                        callback.onFailure();
                    }
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<GetAutocompleteResponseModel> call, Throwable t) {
                Log.e(LOG_TAG, "getAutocomplete failed: " + t.getMessage());
                callback.onFailure();
            }
        });
    }

    public void getDetails(String placeId, AddressCallback callback) {
        PlaceService service = retrofit.create(PlaceService.class);
        // Only the "address_component" field is requested, so the result holds just the components
        // read below.
        Call<GetDetailsResponseModel> getDetailsCall = service.getDetails(context.getString(R.string.place_api_key),
                placeId, Locale.getDefault().getLanguage(), "address_component", sessionToken);

        getDetailsCall.enqueue(new Callback<GetDetailsResponseModel>() {
            @Override
            public void onResponse(Call<GetDetailsResponseModel> call, Response<GetDetailsResponseModel> response) {
                Log.d(LOG_TAG, "getDetails: code " + response.code() + " - message " + response.message());
                if (response.isSuccessful()) {
                    GetDetailsResponseModel responseModel = response.body();
                    if (responseModel != null) {
                        // All five values start as empty strings and stay so when no component
                        // matches them.
                        String country = "";
                        String state = "";
                        String postCode = "";
                        String county = "";
                        String city = "";

                        // Unlike getAutocomplete, a status other than "OK" here ends in onFailure
                        // rather than in empty values.
                        if (responseModel.status.equalsIgnoreCase("OK")) {
                            // find country
                            for (GetDetailsResponseModel.AddressComponent component : responseModel.result.addressComponents) {
                                if (component.types.contains("country")) {
                                    country = component.longName;
                                }
                            }

                            // find address based by country
                            for (GetDetailsResponseModel.AddressComponent component : responseModel.result.addressComponents) {
                                // Lowercasing lets "Ireland" match; with no country component,
                                // country is "" and the default branch applies.
                                switch (country.toLowerCase()) {
                                    case "ireland":
                                        // For Ireland, administrative_area_level_1 counts as the
                                        // county and state stays "": components "Cork" (level_1)
                                        // and a postal code yield county "Cork" plus that
                                        // postCode.
                                        if (component.types.contains("postal_code")) {
                                            postCode = component.longName;
                                        } else if (component.types.contains("administrative_area_level_1")) {
                                            county = component.longName;
                                        } else if (component.types.contains("administrative_area_level_3") ||
                                                component.types.contains("postal_town") || component.types.contains("locality")) {
                                            // city takes whichever of administrative_area_level_3,
                                            // postal_town or locality comes last in the list,
                                            // since each match overwrites the last.
                                            city = component.longName;
                                        }
                                        break;
                                    default:
                                        // Elsewhere level_1 is the state and level_2 the county;
                                        // in each else-if chain a component fills only its first
                                        // matching field, and a later component of the same kind
                                        // overwrites it.
                                        if (component.types.contains("administrative_area_level_1")) {
                                            state = component.longName;
                                        } else if (component.types.contains("postal_code")) {
                                            postCode = component.longName;
                                        } else if (component.types.contains("administrative_area_level_2")) {
                                            county = component.longName;
                                        } else if (component.types.contains("administrative_area_level_3") ||
                                                component.types.contains("postal_town") || component.types.contains("locality")) {
                                            city = component.longName;
                                        }
                                        break;
                                }
                            }
                            callback.onSuccess(country, state, postCode, county, city);
                        } else {
                            callback.onFailure();
                        }
                    } else {
                        callback.onFailure();
                    }
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<GetDetailsResponseModel> call, Throwable t) {
                Log.e(LOG_TAG, "getDetails failed: " + t.getMessage());
                callback.onFailure();
            }
        });
    }

    /**
     * Only this method changes the token; calls made after it send the new value, which starts a
     * new session.
     */
    public void resetSessionToken() {
        sessionToken = UUID.randomUUID().toString();
    }
}
