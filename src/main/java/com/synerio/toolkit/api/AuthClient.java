/*
 * Wraps an authentication REST service behind one shared instance. init builds a single Retrofit
 * client against the auth base URL. requestOobCode, signUp, signIn and refreshToken each create
 * the AuthService proxy and send one asynchronous call, with the API key from resources as the key
 * query parameter. Each call reports its outcome to exactly one of its callback's two methods.
 * signUp and signIn share handleSignInResponse, while refreshToken posts a form to a separate URL.
 * getInstance returns null until init has run.
 */
package com.synerio.toolkit.api;

import android.content.Context;
import android.util.Log;

import com.synerio.toolkit.R;
import com.synerio.toolkit.requests.models.GetOobConfirmationCodeRequestModel;
import com.synerio.toolkit.requests.models.GetOobConfirmationCodeResponseModel;
import com.synerio.toolkit.requests.models.RefreshTokenResponseModel;
import com.synerio.toolkit.requests.models.SignInUpRequestModel;
import com.synerio.toolkit.requests.models.SignInUpResponseModel;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class AuthClient {

    private static final String TAG = AuthClient.class.getSimpleName();

    private interface AuthService {

        @POST("getOobConfirmationCode")
        Call<GetOobConfirmationCodeResponseModel> getOobConfirmationCode(@Query("key") String key, @Body GetOobConfirmationCodeRequestModel body);

        @POST("signupNewUser")
        Call<SignInUpResponseModel> signUpNewUser(@Query("key") String key, @Body SignInUpRequestModel body);

        @POST("verifyPassword")
        Call<SignInUpResponseModel> verifyPassword(@Query("key") String key, @Body SignInUpRequestModel body);

        /**
         * Form-encoded rather than JSON: grantType and refreshToken become the grant_type and
         * refresh_token form fields, and the url argument is used as the request address instead
         * of a path under the base URL.
         */
        @FormUrlEncoded
        @POST
        Call<RefreshTokenResponseModel> refreshToken(@Url String url, @Query("key") String key, @Field("grant_type") String grantType, @Field("refresh_token") String refreshToken);
    }

    /**
     * Null until init runs; only the first init creates it, and later calls are ignored even if
     * they pass another context.
     */
    private static AuthClient instance;
    /**
     * Always an application context, since init passes getApplicationContext(); each call reads
     * the API key and URL strings from it.
     */
    private Context context;
    private Retrofit retrofit;

    private AuthClient(Context context) {
        retrofit = createRetrofit(context);
        this.context = context;
    }

    public static void init(Context context) {
        if (instance == null) {
            // Keeping the application context rather than the caller's, such as an Activity, stops
            // this long-lived object from holding a closed screen.
            instance = new AuthClient(context.getApplicationContext());
        }
    }

    public static AuthClient getInstance() {
        return instance;
    }

    private Retrofit createRetrofit(Context context) {
        Context appContext = context.getApplicationContext();
        // add logging interceptor to http client
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE makes the interceptor log nothing; raising it would print requests, including
        // the email and password in their bodies, to Logcat.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // create http client
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // All three timeouts are 120 seconds, so a stalled call can take up to two minutes before
        // onFailure runs.
        httpClientBuilder.connectTimeout(120, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(120, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(120, TimeUnit.SECONDS);
        httpClientBuilder.addInterceptor(loggingInterceptor);
        // build http client
        OkHttpClient httpClient = httpClientBuilder.build();

        // build retrofit
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // Relative paths such as "signupNewUser" resolve against this base URL, which Retrofit
        // requires to end with a slash.
        retrofitBuilder.baseUrl(appContext.getString(R.string.firebaseauthweb_api_url));
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        retrofitBuilder.client(httpClient);
        return retrofitBuilder.build();
    }

    /**
     * Shared by signUp and signIn, so both log under "verifyOrSignup". onSuccess runs only when
     * response.isSuccessful() is true and the body is non-null. Every other outcome, including a failed call,
     * reaches onFailure exactly once.
     */
    private void handleSignInResponse(SignInCallback callback, Call<SignInUpResponseModel> signInCall) {
        // enqueue returns at once; on Android, Retrofit runs these callbacks on the main thread,
        // so a SignInCallback may update the UI directly.
        signInCall.enqueue(new Callback<SignInUpResponseModel>() {
            @Override
            public void onResponse(Call<SignInUpResponseModel> call, Response<SignInUpResponseModel> response) {
                Log.d(TAG, "verifyOrSignup: code " + response.code() + " - message " + response.message());
                if (response.isSuccessful()) {
                    SignInUpResponseModel responseModel = response.body();
                    if (responseModel != null) {
                        // The response's localId, idToken and refreshToken become uid, token and
                        // refreshToken.
                        callback.onSuccess(responseModel.getLocalId(), responseModel.getIdToken(), responseModel.getRefreshToken());
                    } else {
                        callback.onFailure();
                    }
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<SignInUpResponseModel> call, Throwable t) {
                Log.e(TAG, "verifyOrSignup failed: " + t.getMessage());
                callback.onFailure();
            }
        });
    }

    /**
     * No response body is read here; response.isSuccessful() alone decides between onSuccess and onFailure.
     */
    public void requestOobCode(String email, OobCodeCallback callback) {
        AuthService service = retrofit.create(AuthService.class);
        GetOobConfirmationCodeRequestModel requestModel = new GetOobConfirmationCodeRequestModel(email);
        // The API key travels in the URL as the key query parameter, and the email is the only
        // value in the request body.
        Call<GetOobConfirmationCodeResponseModel> getOobConfirmationCodeCall = service.getOobConfirmationCode(context.getString(R.string.firebase_api_key),
                requestModel);

        getOobConfirmationCodeCall.enqueue(new Callback<GetOobConfirmationCodeResponseModel>() {
            @Override
            public void onResponse(Call<GetOobConfirmationCodeResponseModel> call, Response<GetOobConfirmationCodeResponseModel> response) {
                Log.d(TAG, "getOobConfirmationCode: code " + response.code() + " - message " + response.message());
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<GetOobConfirmationCodeResponseModel> call, Throwable t) {
                Log.e(TAG, "getOobConfirmationCode failed: " + t.getMessage());
                callback.onFailure();
            }
        });
    }

    public void signUp(String email, String password, SignInCallback callback) {
        AuthService service = retrofit.create(AuthService.class);
        SignInUpRequestModel requestModel = new SignInUpRequestModel(email, password);
        Call<SignInUpResponseModel> signUpNewUserCall = service.signUpNewUser(context.getString(R.string.firebase_api_key), requestModel);

        handleSignInResponse(callback, signUpNewUserCall);
    }

    public void signIn(String email, String password, SignInCallback callback) {
        AuthService service = retrofit.create(AuthService.class);
        SignInUpRequestModel requestModel = new SignInUpRequestModel(email, password);
        // verifyPassword checks an existing account, while signUp's signupNewUser creates one;
        // both return the same response model, so both share one handler.
        Call<SignInUpResponseModel> verifyPasswordCall = service.verifyPassword(context.getString(R.string.firebase_api_key), requestModel);

        handleSignInResponse(callback, verifyPasswordCall);
    }

    /**
     * Trades the refresh token of an earlier sign-in for a new ID token, on the secure token
     * service. onSuccess gets the user id, the ID token and the refresh token to keep.
     */
    public void refreshToken(String refreshToken, SignInCallback callback) {
        AuthService service = retrofit.create(AuthService.class);
        // The secure token URL replaces the base URL for this call only, and the literal
        // "refresh_token" is sent as the grant_type field.
        Call<RefreshTokenResponseModel> refreshTokenCall = service.refreshToken(context.getString(R.string.securetoken_api_url),
                context.getString(R.string.firebase_api_key), "refresh_token", refreshToken);

        refreshTokenCall.enqueue(new Callback<RefreshTokenResponseModel>() {
            @Override
            public void onResponse(Call<RefreshTokenResponseModel> call, Response<RefreshTokenResponseModel> response) {
                Log.d(TAG, "refreshToken: code " + response.code() + " - message " + response.message());
                // Retrofit leaves body() null for an unsuccessful response, so the combined
                // condition below covers both a failed status and a missing body.
                RefreshTokenResponseModel responseModel = response.body();
                if (response.isSuccessful() && responseModel != null) {
                    // Here the response's userId becomes uid, whereas sign-in maps localId to it.
                    callback.onSuccess(responseModel.getUserId(), responseModel.getIdToken(), responseModel.getRefreshToken());
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<RefreshTokenResponseModel> call, Throwable t) {
                Log.e(TAG, "refreshToken failed: " + t.getMessage());
                callback.onFailure();
            }
        });
    }
}
