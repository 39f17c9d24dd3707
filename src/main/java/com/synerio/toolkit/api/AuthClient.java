package com.synerio.toolkit.api;

import android.content.Context;
import android.util.Log;

import com.synerio.toolkit.R;
import com.synerio.toolkit.requests.models.GetOobConfirmationCodeRequestModel;
import com.synerio.toolkit.requests.models.GetOobConfirmationCodeResponseModel;
import com.synerio.toolkit.requests.models.SignInUpRequestModel;
import com.synerio.toolkit.requests.models.SignInUpResponseModel;

import j.a0;

import java.util.concurrent.TimeUnit;

import retrofit2.b;
import retrofit2.d_2;
import retrofit2.q;
import retrofit2.r;
import retrofit2.x.a;
import retrofit2.x.o;
import retrofit2.x.t;

/**
 * Singleton wrapper for the sign-in service. Every request sends the firebase_api_key string as
 * the "key" query parameter.
 */
public class AuthClient {

    private static final String TAG = "a";

    private interface AuthService {

        @o("getOobConfirmationCode")
        b<GetOobConfirmationCodeResponseModel> getOobConfirmationCode(@t("key") String key, @a GetOobConfirmationCodeRequestModel body);

        @o("signupNewUser")
        b<SignInUpResponseModel> signUpNewUser(@t("key") String key, @a SignInUpRequestModel body);

        @o("verifyPassword")
        b<SignInUpResponseModel> verifyPassword(@t("key") String key, @a SignInUpRequestModel body);
    }

    private static AuthClient instance;
    private Context context;
    private r retrofit;

    private AuthClient(Context context) {
        retrofit = createRetrofit(context);
        this.context = context;
    }

    /**
     * Only the first call builds the instance, and later calls keep it even if they pass another
     * Context. Only the application context is kept, so the caller's own Context is not held.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new AuthClient(context.getApplicationContext());
        }
    }

    /**
     * Returns null until init has been called.
     */
    public static AuthClient getInstance() {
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
        httpClientBuilder.a(loggingInterceptor);
        // build http client
        a0 httpClient = httpClientBuilder.c();

        // build retrofit
        r.b retrofitBuilder = new r.b();
        retrofitBuilder.b(appContext.getString(R.string.firebaseauthweb_api_url));
        retrofitBuilder.a(retrofit2.w.a.a.f());
        retrofitBuilder.f(httpClient);
        return retrofitBuilder.d();
    }

    /**
     * Shared by signUp and signIn, so both log under "verifyOrSignup". onSuccess runs only when
     * response.e() is true and the body is non-null. Every other outcome, including a failed call,
     * reaches onFailure exactly once.
     */
    private void handleSignInResponse(SignInCallback callback, b<SignInUpResponseModel> signInCall) {
        signInCall.a1(new d_2<SignInUpResponseModel>() {
            @Override
            public void onResponse(b<SignInUpResponseModel> call, q<SignInUpResponseModel> response) {
                // Logged before branching, so the code and message show up for failures too.
                Log.d(TAG, "verifyOrSignup: code " + response.b() + " - message " + response.f());
                if (response.e()) {
                    SignInUpResponseModel responseModel = response.a();
                    if (responseModel != null) {
                        // The response's localId, idToken and displayName become uid, token and
                        // fullName.
                        callback.onSuccess(responseModel.getLocalId(), responseModel.getIdToken(), responseModel.getDisplayName());
                    } else {
                        callback.onFailure();
                    }
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(b<SignInUpResponseModel> call, Throwable t) {
                Log.e(TAG, "verifyOrSignup failed: " + t.getMessage());
                callback.onFailure();
            }
        });
    }

    /**
     * No response body is read here; response.e() alone decides between onSuccess and onFailure.
     */
    public void requestOobCode(String email, OobCodeCallback callback) {
        AuthService service = retrofit.b(AuthService.class);
        GetOobConfirmationCodeRequestModel requestModel = new GetOobConfirmationCodeRequestModel(email);
        b<GetOobConfirmationCodeResponseModel> getOobConfirmationCodeCall = service.getOobConfirmationCode(context.getString(R.string.firebase_api_key),
                requestModel);

        getOobConfirmationCodeCall.a1(new d_2<GetOobConfirmationCodeResponseModel>() {
            @Override
            public void onResponse(b<GetOobConfirmationCodeResponseModel> call, q<GetOobConfirmationCodeResponseModel> response) {
                Log.d(TAG, "getOobConfirmationCode: code " + response.b() + " - message " + response.f());
                if (response.e()) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(b<GetOobConfirmationCodeResponseModel> call, Throwable t) {
                Log.e(TAG, "getOobConfirmationCode failed: " + t.getMessage());
                callback.onFailure();
            }
        });
    }

    public void signUp(String email, String password, SignInCallback callback) {
        AuthService service = retrofit.b(AuthService.class);
        SignInUpRequestModel requestModel = new SignInUpRequestModel(email, password);
        b<SignInUpResponseModel> signUpNewUserCall = service.signUpNewUser(context.getString(R.string.firebase_api_key), requestModel);

        handleSignInResponse(callback, signUpNewUserCall);
    }

    public void signIn(String email, String password, SignInCallback callback) {
        AuthService service = retrofit.b(AuthService.class);
        SignInUpRequestModel requestModel = new SignInUpRequestModel(email, password);
        b<SignInUpResponseModel> verifyPasswordCall = service.verifyPassword(context.getString(R.string.firebase_api_key), requestModel);

        handleSignInResponse(callback, verifyPasswordCall);
    }
}
