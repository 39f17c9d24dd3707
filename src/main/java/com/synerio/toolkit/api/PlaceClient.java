package com.synerio.toolkit.api;

import android.content.Context;
import android.util.Log;

import com.synerio.toolkit.R;
import com.synerio.toolkit.models.PlaceAutocompleteModel;
import com.synerio.toolkit.requests.models.GetAutocompleteResponseModel;
import com.synerio.toolkit.requests.models.GetDetailsResponseModel;

import j.a0;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit2.b;
import retrofit2.d_2;
import retrofit2.q;
import retrofit2.r;
import retrofit2.x.f_2;
import retrofit2.x.t;

/**
 * Singleton for place lookups. One session token is shared by autocomplete and details calls until
 * resetSessionToken replaces it.
 */
public class PlaceClient {

    private static final String LOG_TAG = "g";

    private interface PlaceService {

        @f_2("details/json")
        b<GetDetailsResponseModel> getDetails(@t("key") String apiKey, @t("place_id") String placeId, @t("language") String language,
                                              @t("fields") String fields, @t("sessiontoken") String sessionToken);

        @f_2("autocomplete/json")
        b<GetAutocompleteResponseModel> getAutocomplete(@t("key") String apiKey, @t("language") String language, @t("types") String types,
                                                        @t("input") String address, @t("sessiontoken") String sessionToken);
    }

    private static PlaceClient instance;
    private Context context;
    private r retrofit;
    private String sessionToken;

    private PlaceClient(Context context) {
        retrofit = createRetrofit(context);
        this.context = context;
        // Set here so that sessionToken is never null when the first request is built.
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
        // Takes the app cache directory and a size of 10 * 1024 * 1024 = 10,485,760 bytes.
        httpClientBuilder.d(new j.d_2(appContext.getCacheDir(), 10 * 1024 * 1024)); // 10 MB
        httpClientBuilder.a(loggingInterceptor);
        // build http client
        a0 httpClient = httpClientBuilder.c();

        // build retrofit
        r.b retrofitBuilder = new r.b();
        retrofitBuilder.b(appContext.getString(R.string.place_api_url));
        retrofitBuilder.a(retrofit2.w.a.a.f());
        retrofitBuilder.f(httpClient);
        return retrofitBuilder.d();
    }

    /**
     * Results are limited to type "address", in the device's default language.
     */
    public void getAutocomplete(String address, AutocompleteCallback callback) {
        PlaceService service = retrofit.b(PlaceService.class);

        b<GetAutocompleteResponseModel> getAutocompleteCall = service.getAutocomplete(context.getString(R.string.place_api_key),
                Locale.getDefault().getLanguage(), "address", address, sessionToken);
        getAutocompleteCall.a1(new d_2<GetAutocompleteResponseModel>() {
            @Override
            public void onResponse(b<GetAutocompleteResponseModel> call, q<GetAutocompleteResponseModel> response) {
                Log.d(LOG_TAG, "getAutocomplete: code " + response.b() + " - message " + response.f());
                if (response.e()) {
                    GetAutocompleteResponseModel responseModel = response.a();
                    if (responseModel != null) {
                        List<PlaceAutocompleteModel> predictions = new ArrayList<>();
                        // A status other than "OK" still ends in onSuccess with an empty list.
                        // Only a false response.e() or a null body leads to onFailure.
                        if (responseModel.status.equalsIgnoreCase("OK")) {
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
            public void onFailure(b<GetAutocompleteResponseModel> call, Throwable t) {
                Log.e(LOG_TAG, "getAutocomplete failed: " + t.getMessage());
                callback.onFailure();
            }
        });
    }

    /**
     * Only the "address_component" field is requested, with the same session token that
     * autocomplete uses.
     */
    public void getDetails(String placeId, AddressCallback callback) {
        PlaceService service = retrofit.b(PlaceService.class);
        b<GetDetailsResponseModel> getDetailsCall = service.getDetails(context.getString(R.string.place_api_key),
                placeId, Locale.getDefault().getLanguage(), "address_component", sessionToken);

        getDetailsCall.a1(new d_2<GetDetailsResponseModel>() {
            @Override
            public void onResponse(b<GetDetailsResponseModel> call, q<GetDetailsResponseModel> response) {
                Log.d(LOG_TAG, "getDetails: code " + response.b() + " - message " + response.f());
                if (response.e()) {
                    GetDetailsResponseModel responseModel = response.a();
                    if (responseModel != null) {
                        // Any field the response lacks stays an empty string, never null, when
                        // passed to onSuccess.
                        String country = "";
                        String state = "";
                        String postCode = "";
                        String county = "";
                        String city = "";

                        // Unlike autocomplete, a status other than "OK" here goes to onFailure.
                        if (responseModel.status.equalsIgnoreCase("OK")) {
                            // find country
                            for (GetDetailsResponseModel.AddressComponent component : responseModel.result.addressComponents) {
                                if (component.types.contains("country")) {
                                    country = component.longName;
                                }
                            }

                            // find address based by country
                            for (GetDetailsResponseModel.AddressComponent component : responseModel.result.addressComponents) {
                                // Each component fills at most one field, chosen by the first
                                // matching branch. A later component of the same type overwrites
                                // an earlier one. An unknown or empty country uses the default
                                // mapping.
                                switch (country.toLowerCase()) {
                                    // For Ireland, administrative_area_level_1 becomes the county
                                    // and state stays empty. postal_code is checked first.
                                    case "ireland":
                                        if (component.types.contains("postal_code")) {
                                            postCode = component.longName;
                                        } else if (component.types.contains("administrative_area_level_1")) {
                                            county = component.longName;
                                        } else if (component.types.contains("administrative_area_level_3") ||
                                                component.types.contains("postal_town") || component.types.contains("locality")) {
                                            city = component.longName;
                                        }
                                        break;
                                    default:
                                        // Elsewhere, administrative_area_level_1 is the state and
                                        // administrative_area_level_2 is the county.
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
            public void onFailure(b<GetDetailsResponseModel> call, Throwable t) {
                Log.e(LOG_TAG, "getDetails failed: " + t.getMessage());
                callback.onFailure();
            }
        });
    }

    /**
     * Replaces the token sent with both request kinds; only requests made afterwards use the new
     * value.
     */
    public void resetSessionToken() {
        sessionToken = UUID.randomUUID().toString();
    }
}
