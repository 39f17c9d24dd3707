/*
 * Reads and writes the signed-in user's records over a REST document API, using Retrofit and
 * OkHttp with no client SDK: user info, children, visions and their behaviors, per-child amends
 * and breaks, prizes, tags, prize tags and notifications. Every request carries a bearer token
 * read from PreferenceStore and an API key from string resources, and every call is enqueued to
 * run asynchronously. A read either stores its result in a static field of PaxisApplication or
 * hands it straight to EventBus, then posts an event and saves the data through RemoteDataStore so
 * it can be shown before the next fetch. A write that succeeds re-runs the matching read, so the
 * shared lists and their listeners catch up. createInstance must run before getInstance, and
 * setListeners refreshes the token and seeds the shared lists from the saved copies before fresh
 * data arrives.
 */
package com.synerio.toolkit.requests.noPlayService;

import android.content.Context;
import android.util.Log;

import com.synerio.toolkit.AppLanguage;
import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.R;
import com.synerio.toolkit.RemoteDataStore;
import com.synerio.toolkit.api.AuthClient;
import com.synerio.toolkit.api.SignInCallback;
import com.synerio.toolkit.auth.AuthManager;
import com.synerio.toolkit.auth.EventBus;
import com.synerio.toolkit.auth.FirestoreManager;
import com.synerio.toolkit.helpers.NetworkConnectivityInterceptor;
import com.synerio.toolkit.helpers.NetworkUtil;
import com.synerio.toolkit.models.AmendModel;
import com.synerio.toolkit.models.BehaviorModel;
import com.synerio.toolkit.models.ChildModel;
import com.synerio.toolkit.models.PaxBreakModel;
import com.synerio.toolkit.models.PrizeModel;
import com.synerio.toolkit.models.PrizeTagsModel;
import com.synerio.toolkit.models.UserInfoModel;
import com.synerio.toolkit.models.VisionModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * A process-wide singleton. Its own state is the Retrofit instance and the two remembered child
 * ids. The lists it fills live in static fields of PaxisApplication, which several methods here
 * overwrite and which listeners read after each event.
 */
public class FirebaseREST_APIService {
	private interface FirebaseRest_APIServiceApi {
		/**
		 * Behaviors sit under a vision, so the path needs both the vision id and the behavior id.
		 * The behavior id is picked on the client before the call.
		 */
		@PATCH("user_info/{userInfoID}/pax_visions/{visionDocumentId}/behaviors/{behaviorDocumentId}")
		Call<GetBehaviorsResponseModel.DocumentExternalModel.DocumentModel> addBehavior(@Header("Authorization") String token, @Path("userInfoID") String userInfoID, @Path("visionDocumentId") String visionDocumentId, @Path("behaviorDocumentId") String behaviorDocumentId, @Query("key") String key, @Body GetBehaviorsResponseModel.DocumentExternalModel.DocumentModel paxisModel);
		/**
		 * Shared by addPaxAmend, which sends a fresh UUID, and by updatePaxAmend, which sends the
		 * amend's existing id.
		 */
		@PATCH("user_info/{userInfoID}/children/{childDocumentId}/pax_amends/{documentId}")
		Call<GetAmendsResponseModel.DocumentExternalModel.DocumentModel> addPaxAmend(@Header("Authorization") String token, @Path("userInfoID") String userInfoID, @Path("childDocumentId") String childDocumentId, @Path("documentId") String documentId, @Query("key") String key, @Body GetAmendsResponseModel.DocumentExternalModel.DocumentModel paxisModel);
		/**
		 * Shared by addPaxBreak and updatePaxBreak in the same way as the amend endpoint above.
		 */
		@PATCH("user_info/{userInfoID}/children/{childDocumentId}/pax_breaks/{documentId}")
		Call<GetPaxBreaksResponseModel.DocumentExternalModel.DocumentModel> addPaxBreak(@Header("Authorization") String token, @Path("userInfoID") String userInfoID, @Path("childDocumentId") String childDocumentId, @Path("documentId") String documentId, @Query("key") String key, @Body GetPaxBreaksResponseModel.DocumentExternalModel.DocumentModel paxisModel);
		/**
		 * addPaxVision calls this with a new UUID, and updatePaxVision calls it with an existing
		 * vision id.
		 */
		@PATCH("user_info/{userInfoID}/pax_visions/{documentId}")
		Call<GetVisionsResponseModel.DocumentExternalModel.DocumentModel> addPaxVision(@Header("Authorization") String token, @Path("userInfoID") String userInfoID, @Path("documentId") String documentId, @Query("key") String key, @Body GetVisionsResponseModel.DocumentExternalModel.DocumentModel paxisModel);
		/**
		 * Prizes are addressed at the top level, not under user_info, so no user id appears in
		 * this path. addUpdatePrize supplies the document id.
		 */
		@PATCH("prizes/{documentId}")
		Call<GetPrizesResponseModel.DocumentExternalModel.DocumentModel> addPrize(@Header("Authorization") String token, @Path("documentId") String documentId, @Query("key") String key, @Body GetPrizesResponseModel.DocumentExternalModel.DocumentModel paxisModel);
		/**
		 * Delete endpoints return no body that is used, so their response type is Void and only
		 * the status is checked.
		 */
		@DELETE("user_info/{userInfoID}/pax_visions/{visionDocumentId}/behaviors/{behaviorDocumentId}")
		Call<Void> deleteBehavior(@Header("Authorization") String token, @Path("userInfoID") String userInfoID, @Path("visionDocumentId") String visionDocumentId, @Path("behaviorDocumentId") String behaviorDocumentId, @Query("key") String key);
		/**
		 * Deletes the child document at this path. Afterwards deleteChild reloads the whole
		 * children list.
		 */
		@DELETE("user_info/{userInfoID}/children/{documentId}")
		Call<Void> deleteChild(@Header("Authorization") String token, @Path("userInfoID") String userInfoID, @Path("documentId") String documentId, @Query("key") String key);
		@DELETE("user_info/{userInfoID}/children/{childDocumentId}/pax_amends/{documentId}")
		Call<Void> deletePaxAmend(@Header("Authorization") String token, @Path("userInfoID") String userInfoID, @Path("childDocumentId") String childDocumentId, @Path("documentId") String documentId, @Query("key") String key);
		@DELETE("user_info/{userInfoID}/children/{childDocumentId}/pax_breaks/{documentId}")
		Call<Void> deletePaxBreak(@Header("Authorization") String token, @Path("userInfoID") String userInfoID, @Path("childDocumentId") String childDocumentId, @Path("documentId") String documentId, @Query("key") String key);
		@DELETE("user_info/{userInfoID}/pax_visions/{documentId}")
		Call<Void> deletePaxVision(@Header("Authorization") String token, @Path("userInfoID") String userInfoID, @Path("documentId") String documentId, @Query("key") String key);
		@DELETE("user_info/{userInfoID}/prize_tags/{documentId}")
		Call<Void> deletePrizeTags(@Header("Authorization") String token, @Path("userInfoID") String userInfoID, @Path("documentId") String documentId, @Query("key") String key);
		/**
		 * The query runs with the child document as its parent. The QueryRequestModel in the body
		 * names the pax_amends collection that is searched.
		 */
		@POST("user_info/{documentID}/children/{childDocumentID}:runQuery")
		Call<GetAmendsResponseModel> getAmends(@Header("Authorization") String token, @Path("documentID") String documentID, @Path("childDocumentID") String childDocumentID, @Query("key") String key, @Body QueryRequestModel requestModel);
		/**
		 * The vision document is the query parent. getBehaviors builds the body with the behaviors
		 * collection and the text field.
		 */
		@POST("user_info/{documentID}/pax_visions/{visionDocumentId}:runQuery")
		Call<GetBehaviorsResponseModel> getBehaviors(@Header("Authorization") String token, @Path("documentID") String documentID, @Path("visionDocumentId") String visionDocumentId, @Query("key") String key, @Body QueryRequestModel requestModel);
		/**
		 * getNotifications, getPrizeTags and getVisions use the same path. Only the collection
		 * named in the body differs, and the declared return type picks the Gson model the
		 * response is parsed into.
		 */
		@POST("user_info/{documentID}:runQuery")
		Call<GetChildrenResponseModel> getChildren(@Header("Authorization") String token, @Path("documentID") String documentID, @Query("key") String key, @Body QueryRequestModel requestModel);
		@POST("user_info/{documentID}:runQuery")
		Call<GetNotificationsResponseModel> getNotifications(@Header("Authorization") String token, @Path("documentID") String documentID, @Query("key") String key, @Body QueryRequestModel requestModel);
		/**
		 * Same path shape as getAmends. The body names pax_breaks instead of pax_amends.
		 */
		@POST("user_info/{documentID}/children/{childDocumentID}:runQuery")
		Call<GetPaxBreaksResponseModel> getPaxBreaks(@Header("Authorization") String token, @Path("documentID") String documentID, @Path("childDocumentID") String childDocumentID, @Query("key") String key, @Body QueryRequestModel requestModel);
		@POST("user_info/{documentID}:runQuery")
		Call<GetPrizeTagsResponseModel> getPrizeTags(@Header("Authorization") String token, @Path("documentID") String documentID, @Query("key") String key, @Body QueryRequestModel requestModel);
		/**
		 * The empty segment before :runQuery runs the query from the base URL itself, with no
		 * parent document. This private variant's body carries the user id.
		 */
		@POST(":runQuery")
		Call<GetPrizesResponseModel> getPrizesPrivate(@Header("Authorization") String token, @Query("key") String key, @Body QueryRequestModel requestModel);
		/**
		 * Same URL as the private query, but the body is a QueryNullRequestModel built without a
		 * user id.
		 */
		@POST(":runQuery")
		Call<GetPrizesResponseModel> getPrizesPublic(@Header("Authorization") String token, @Query("key") String key, @Body QueryNullRequestModel requestModel);
		/**
		 * A plain list request, not a query. Page size and ordering travel as query parameters,
		 * and getTags asks for up to 1000 documents ordered by position.
		 */
		@GET("tags")
		Call<GetTagsResponseModel> getTags(@Header("Authorization") String token, @Query("key") String key, @Query("pageSize") int pageSize, @Query("orderBy") String orderBy);
		/**
		 * Fetches one document by id. getUserInfo passes the signed-in user's uid.
		 */
		@GET("user_info/{documentID}")
		Call<GetUserInfoResponseModel> getUserInfo(@Header("Authorization") String token, @Path("documentID") String documentID, @Query("key") String key);
		@POST("user_info/{documentID}:runQuery")
		Call<GetVisionsResponseModel> getVisions(@Header("Authorization") String token, @Path("documentID") String documentID, @Query("key") String key, @Body QueryRequestModel requestModel);
		/**
		 * Writes the user's own document at their uid. The response is parsed as the same model
		 * that was sent.
		 */
		@PATCH("user_info/{userInfoID}")
		Call<GetUserInfoResponseModel> saveUserInfo(@Header("Authorization") String token, @Path("userInfoID") String userInfoID, @Query("key") String key, @Body GetUserInfoResponseModel paxisModel);
		@PATCH("user_info/{userInfoID}/children/{documentId}")
		Call<GetChildrenResponseModel.GetChildResponselModel.DocumentModel> updateChild(@Header("Authorization") String token, @Path("userInfoID") String userInfoID, @Path("documentId") String documentId, @Query("key") String key, @Body GetChildrenResponseModel.GetChildResponselModel.DocumentModel paxisModel);
		/**
		 * Prize tags are stored under the user's document. addPrizeTags and updatePrizeTags both
		 * come through here.
		 */
		@PATCH("user_info/{userInfoID}/prize_tags/{documentId}")
		Call<GetPrizeTagsResponseModel.DocumentExternalModel.DocumentModel> updatePrizeTags(@Header("Authorization") String token, @Path("userInfoID") String userInfoID, @Path("documentId") String documentId, @Query("key") String key, @Body GetPrizeTagsResponseModel.DocumentExternalModel.DocumentModel paxisModel);
	}

	/**
	 * Joined to the id token with one space in bearer().
	 */
	private static final String BEARER = "Bearer";
	private static final String TAG = FirebaseREST_APIService.class.getSimpleName();
	/**
	 * Set once by createInstance and never cleared. It is null until then.
	 */
	private static FirebaseREST_APIService ourInstance;
	/**
	 * Holds the application context. It is used only to read string resources such as the API key.
	 */
	private Context mCtx;
	/**
	 * Built once in the constructor. Each method calls create on it to get a proxy for the
	 * endpoint interface.
	 */
	private Retrofit mRetrofit;
	// The child whose amends, and whose breaks, a screen last asked for. A write reloads that list,
	// as the SDK's one listener does, since the events carry no child.
	private String amendsChildId = "";
	/**
	 * Both ids start as empty strings. An add, update or delete made before any getAmends or
	 * getPaxBreaks call therefore reloads with an empty child segment in the path.
	 */
	private String paxBreaksChildId = "";

	/**
	 * Private, so createInstance is the only way in. createInstance passes the application
	 * context.
	 */
	private FirebaseREST_APIService(Context context) {
		mRetrofit = getRetrofit(context);
		mCtx = context;
	}

	/**
	 * Reads the stored id token on every call instead of caching it. Requests sent after
	 * setListeners saves a refreshed token use the new value.
	 */
	private String bearer() {
		return BEARER + " " + PreferenceStore.getInstance().getDefaultString("FIREBASE_AUTH_IDTOKEN", "");
	}

	/**
	 * Only the first call builds the instance, and later calls with any context do nothing.
	 * Keeping the application context rather than the caller's means the singleton does not hold
	 * on to an Activity.
	 */
	public static void createInstance( Context context ) {
		if( null == ourInstance ) {
			ourInstance = new FirebaseREST_APIService(context.getApplicationContext());
		}
	}

	/**
	 * Loads the user's children into PaxisApplication.children, gives each one its document id,
	 * posts ON_CHILDREN and saves the list. It passes ChildLastName and ChildName as the query's
	 * field list. deleteChild and updateChild call it after a successful write.
	 */
	private void getChildren() {
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);

		// Build the query for firebase
		QueryRequestModel queryRequestModel = new QueryRequestModel("children", AuthManager.getInstance().getUid(), Arrays.asList("ChildLastName", "ChildName"));

		// The uid is used twice: as the parent path segment, and inside the query body built
		// above.
		Call<GetChildrenResponseModel> call = firebaseRestAPIServiceApi.getChildren(bearer(), AuthManager.getInstance().getUid(), mCtx.getString(R.string.firebase_api_key), queryRequestModel);
		call.enqueue(new Callback<GetChildrenResponseModel>() {
			@Override
			public void onFailure( Call<GetChildrenResponseModel> call, Throwable t ) {
				// On a network or parse failure nothing changes. The shared list and the saved
				// copy keep their previous contents.
				Log.e(TAG, "getChildren failed: " + t.getMessage());
			}

			@Override
			public void onResponse( Call<GetChildrenResponseModel> call, Response<GetChildrenResponseModel> response ) {
				Log.d(TAG, "getChildren: code " + response.code() + " - message " + response.message());
				// A non-2xx status is only logged, so listeners go on seeing the previous
				// children.
				if( response.isSuccessful() ) {
					// Update the cached copy of the children
					PaxisApplication.children = response.body().getDocuments();
					// getDocuments gives the model list, and body().get(i) gives the raw entry at
					// the same index. The loop depends on both having the same order and length.
					// Copying the id lets later updateChild or deleteChild calls address each
					// child. For example, the third model takes the id of the third raw document.
					for( int i = 0; i < PaxisApplication.children.size(); i++ ) {
						PaxisApplication.children.get(i).documentId = response.body().get(i).document.getId();
					}
					// The shared field is assigned before the event fires, so listeners read the
					// new list. Saving to disk happens after the event.
					EventBus.getInstance().postEvent("ON_CHILDREN");
					// Save the children
					RemoteDataStore.saveChildren(PaxisApplication.children);
				}

			}
		});
	}

	/**
	 * Returns null until createInstance has run. Callers rely on the app having called
	 * createInstance first.
	 */
	public static FirebaseREST_APIService getInstance() {
		return ourInstance;
	}

	/**
	 * Loads notifications into PaxisApplication.notifications with an empty field list. Unlike the
	 * other list reads, it copies no document id onto the results.
	 */
	private void getNotifications() {
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);

		// Build the query for firebase
		QueryRequestModel queryRequestModel = new QueryRequestModel("notifications", AuthManager.getInstance().getUid(), Collections.<String>emptyList());

		Call<GetNotificationsResponseModel> call = firebaseRestAPIServiceApi.getNotifications(bearer(), AuthManager.getInstance().getUid(), mCtx.getString(R.string.firebase_api_key), queryRequestModel);
		call.enqueue(new Callback<GetNotificationsResponseModel>() {
			@Override
			public void onFailure( Call<GetNotificationsResponseModel> call, Throwable t ) {
				Log.e(TAG, "getNotifications failed: " + t.getMessage());
			}

			@Override
			public void onResponse( Call<GetNotificationsResponseModel> call, Response<GetNotificationsResponseModel> response ) {
				Log.d(TAG, "getNotifications: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					// Update the cached copy of the notifications
					PaxisApplication.notifications = response.body().getDocuments();
					EventBus.getInstance().postEvent("ON_NOTIFICATIONS");
					RemoteDataStore.saveNotifications(PaxisApplication.notifications);
				}
			}
		});
	}

	/**
	 * Loads the user's prize tags, passing name as the field list. It copies each document id so
	 * deletePrizeTags and updatePrizeTags can target a tag, then posts ON_PRIZE_TAGS and saves.
	 */
	private void getPrizeTags() {
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);

		// Build the query for firebase
		QueryRequestModel queryRequestModel = new QueryRequestModel("prize_tags", AuthManager.getInstance().getUid(), Arrays.asList("name"));

		Call<GetPrizeTagsResponseModel> call = firebaseRestAPIServiceApi.getPrizeTags(bearer(), AuthManager.getInstance().getUid(), mCtx.getString(R.string.firebase_api_key), queryRequestModel);
		call.enqueue(new Callback<GetPrizeTagsResponseModel>() {
			@Override
			public void onFailure( Call<GetPrizeTagsResponseModel> call, Throwable t ) {
				Log.e(TAG, "getPrizeTags failed: " + t.getMessage());
			}

			@Override
			public void onResponse( Call<GetPrizeTagsResponseModel> call, Response<GetPrizeTagsResponseModel> response ) {
				Log.d(TAG, "getPrizeTags: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					// Update the cached copy of the prize tags
					PaxisApplication.prizeTags = response.body().getDocuments();
					// Same index pairing as in getChildren. The id at position i comes from the
					// raw document at position i.
					for( int i = 0; i < PaxisApplication.prizeTags.size(); i++ ) {
						PaxisApplication.prizeTags.get(i).documentId = response.body().get(i).document.getId();
					}
					EventBus.getInstance().postEvent("ON_PRIZE_TAGS");
					// Save the prize tags
					RemoteDataStore.savePrizeTags(PaxisApplication.prizeTags);
				}

			}
		});
	}

	/**
	 * Loads the user's own prizes into PaxisApplication.prizeHistory, not prizes. It passes true
	 * to savePrizes so this list is saved apart from the public one. addUpdatePrize reloads only
	 * this list after a write.
	 */
	private void getPrizesPrivate() {
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);

		// Build the query for firebase
		QueryRequestModel queryRequestModel = new QueryRequestModel("prizes", AuthManager.getInstance().getUid(), Arrays.asList("Name"));

		// There is no user id in the path for this endpoint. The user id reaches the server only
		// inside the query body.
		Call<GetPrizesResponseModel> call = firebaseRestAPIServiceApi.getPrizesPrivate(bearer(), mCtx.getString(R.string.firebase_api_key), queryRequestModel);
		call.enqueue(new Callback<GetPrizesResponseModel>() {
			@Override
			public void onFailure( Call<GetPrizesResponseModel> call, Throwable t ) {
				Log.e(TAG, "getPrizesPrivate failed: " + t.getMessage());
			}

			@Override
			public void onResponse( Call<GetPrizesResponseModel> call, Response<GetPrizesResponseModel> response ) {
				Log.d(TAG, "getPrizesPrivate: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					// Update the cached copy of the private prizes
					PaxisApplication.prizeHistory = response.body().getDocuments();
					for( int i = 0; i < PaxisApplication.prizeHistory.size(); i++ ) {
						PaxisApplication.prizeHistory.get(i).documentId = response.body().get(i).document.getId();
					}
					// Both prize reads call combinePrizes after replacing their own list.
					// Whichever response lands last leaves the combined result built from both
					// current lists, and the event is posted after that so listeners see it.
					FirestoreManager.combinePrizes();
					EventBus.getInstance().postEvent("ON_PRIZES");
					// Save the private prizes
					RemoteDataStore.savePrizes(true, PaxisApplication.prizeHistory);
				}

			}
		});
	}

	/**
	 * Loads the public prize list into PaxisApplication.prizes. The query is built without a user
	 * id, unlike getPrizesPrivate. Like the private read, it combines the lists, posts ON_PRIZES
	 * and saves with the false flag.
	 */
	private void getPrizesPublic() {
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);

		// Build the query for firebase
		QueryNullRequestModel queryRequestModel = new QueryNullRequestModel("prizes", Arrays.asList("Name"));

		Call<GetPrizesResponseModel> call = firebaseRestAPIServiceApi.getPrizesPublic(bearer(), mCtx.getString(R.string.firebase_api_key), queryRequestModel);
		call.enqueue(new Callback<GetPrizesResponseModel>() {
			@Override
			public void onFailure( Call<GetPrizesResponseModel> call, Throwable t ) {
				Log.e(TAG, "getPrizesPublic failed: " + t.getMessage());
			}

			@Override
			public void onResponse( Call<GetPrizesResponseModel> call, Response<GetPrizesResponseModel> response ) {
				Log.d(TAG, "getPrizesPublic: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					// Update the cached copy of the public prizes
					PaxisApplication.prizes = response.body().getDocuments();
					for( int i = 0; i < PaxisApplication.prizes.size(); i++ ) {
						PaxisApplication.prizes.get(i).documentId = response.body().get(i).document.getId();
					}
					FirestoreManager.combinePrizes();
					EventBus.getInstance().postEvent("ON_PRIZES");
					// Save the public prizes
					RemoteDataStore.savePrizes(false, PaxisApplication.prizes);
				}

			}
		});
	}

	/**
	 * Builds the single Retrofit instance the constructor keeps. It sets up an OkHttp client with
	 * a logger, long timeouts and a connectivity interceptor, the base URL from resources, and a
	 * Gson converter.
	 */
	private Retrofit getRetrofit( Context context ) {
		Context appContext = context.getApplicationContext();

		// Log interceptor
		HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
		// At level NONE the logger passes traffic through without writing anything. At HEADERS or
		// BODY it would log request headers, Authorization included.
		interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

		// Setup okhttp
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// Connect, read and write each get 120 seconds. A stalled call therefore reaches onFailure
		// only after up to two minutes for the phase that stalls.
		builder.connectTimeout(120, TimeUnit.SECONDS);
		builder.readTimeout(120, TimeUnit.SECONDS);
		builder.writeTimeout(120, TimeUnit.SECONDS);
		builder.addInterceptor(interceptor);
		// Interceptors run in the order they are added, so the logger sees each call before this
		// connectivity check. The write methods look for NetworkUtil.NoConnectivityException in
		// onFailure to post ON_CONNECTION_FAILURE.
		builder.addInterceptor(new NetworkConnectivityInterceptor(appContext));
		OkHttpClient okHttpClient = builder.build();

		// build rest adapter
		Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
		// Retrofit resolves each relative endpoint path, such as user_info/{documentID}, against
		// this base. Retrofit requires the base URL to end with a slash, or the builder throws.
		retrofitBuilder.baseUrl(appContext.getString(R.string.firebase_rest_api_url));
		// Gson turns the request and response models to and from JSON. Their field names must
		// match the JSON the server sends.
		retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
		retrofitBuilder.client(okHttpClient);
		return retrofitBuilder.build();
	}

	/**
	 * Fetches tags into PaxisApplication.tags. Only one page is requested and no next-page token
	 * is read, so the list holds at most 1000 tags, ordered by position. Tags get no document id
	 * copied onto them.
	 */
	private void getTags() {
		mRetrofit.create(FirebaseRest_APIServiceApi.class).getTags(bearer(), mCtx.getString(R.string.firebase_api_key), 1000, "position").enqueue(new Callback<GetTagsResponseModel>() {
			@Override
			public void onFailure( Call<GetTagsResponseModel> call, Throwable t ) {
				Log.e(TAG, "getTags failed: " + t.getMessage());
			}

			@Override
			public void onResponse( Call<GetTagsResponseModel> call, Response<GetTagsResponseModel> response ) {
				Log.d(TAG, "getTags: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					// Update the cached copy of the tags
					PaxisApplication.tags = response.body().getDocuments();
					EventBus.getInstance().postEvent("ON_TAGS");
					// Save the tags
					RemoteDataStore.saveTags(PaxisApplication.tags);
				}

			}
		});
	}

	/**
	 * Fetches the user's own document by uid, stores it as PaxisApplication.currentUser, posts
	 * ON_USER_INFO and saves it. setListeners calls it after a token refresh, and saveUserInfo
	 * fills the same field from its own response.
	 */
	private void getUserInfo() {
		mRetrofit.create(FirebaseRest_APIServiceApi.class).getUserInfo(bearer(), AuthManager.getInstance().getUid(), mCtx.getString(R.string.firebase_api_key)).enqueue(new Callback<GetUserInfoResponseModel>() {
			@Override
			public void onFailure( Call<GetUserInfoResponseModel> call, Throwable t ) {
				Log.e(TAG, "getUserInfo failed: " + t.getMessage());
			}

			@Override
			public void onResponse( Call<GetUserInfoResponseModel> call, Response<GetUserInfoResponseModel> response ) {
				Log.d(TAG, "getUserInfo: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					// Update the cached copy of the current user
					PaxisApplication.currentUser = response.body().getDocument();
					EventBus.getInstance().postEvent("ON_USER_INFO");
					// Save the current user
					RemoteDataStore.saveUserInfo(PaxisApplication.currentUser);
				}

			}
		});
	}

	/**
	 * Loads the visions into PaxisApplication.visions, passing name as the field list. It copies
	 * document ids so updatePaxVision and deletePaxVision can target each vision. addPaxVision,
	 * updatePaxVision and a successful deletePaxVision all end here.
	 */
	private void getVisions() {
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);

		// Build the query for firebase
		QueryRequestModel queryRequestModel = new QueryRequestModel("pax_visions", AuthManager.getInstance().getUid(), Arrays.asList("name"));

		Call<GetVisionsResponseModel> call = firebaseRestAPIServiceApi.getVisions(bearer(), AuthManager.getInstance().getUid(), mCtx.getString(R.string.firebase_api_key), queryRequestModel);
		call.enqueue(new Callback<GetVisionsResponseModel>() {
			@Override
			public void onFailure( Call<GetVisionsResponseModel> call, Throwable t ) {
				Log.e(TAG, "getVisions failed: " + t.getMessage());
			}

			@Override
			public void onResponse( Call<GetVisionsResponseModel> call, Response<GetVisionsResponseModel> response ) {
				Log.d(TAG, "getVisions: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					// Update the cached copy of the visions
					PaxisApplication.visions = response.body().getDocuments();
					for( int i = 0; i < PaxisApplication.visions.size(); i++ ) {
						PaxisApplication.visions.get(i).documentId = response.body().get(i).document.getId();
					}
					EventBus.getInstance().postEvent("ON_VISIONS");
					// Save the visions
					RemoteDataStore.saveVisions(PaxisApplication.visions);
				}
			}
		});
	}

	/**
	 * Creates a behavior under a vision for the current user. It writes the behavior at a new UUID
	 * unless the model already has an id, and on success reloads that same vision's behaviors. A
	 * connectivity failure posts ON_CONNECTION_FAILURE, and other failures are only logged.
	 */
	public void addBehavior( final String visionDocumentId, final String text, final String type, AppLanguage language ) {
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);
		BehaviorModel behaviorModel = new BehaviorModel(AuthManager.getInstance().getUid(), text, type, language);

		// Checking first keeps any id the BehaviorModel constructor may have set. Otherwise a
		// random UUID becomes the document id in the path.
		if( null == behaviorModel.documentId ) {
			behaviorModel.documentId = UUID.randomUUID().toString();
		}

		// The nested inner-class creation wraps the model in the document envelope the endpoint
		// expects. The two outer instances exist only so the inner DocumentModel can be created.
		Call<GetBehaviorsResponseModel.DocumentExternalModel.DocumentModel> call = firebaseRestAPIServiceApi.addBehavior(bearer(), AuthManager.getInstance().getUid(), visionDocumentId, behaviorModel.documentId, mCtx.getString(R.string.firebase_api_key), new GetBehaviorsResponseModel().new DocumentExternalModel().new DocumentModel(behaviorModel));
		call.enqueue(new Callback<GetBehaviorsResponseModel.DocumentExternalModel.DocumentModel>() {
			@Override
			public void onFailure( Call<GetBehaviorsResponseModel.DocumentExternalModel.DocumentModel> call, Throwable t ) {
				Log.e(TAG, "addBehavior failed: " + t.getMessage());
				// Only a missing connection reaches listeners. A timeout or server error is just
				// logged, and no reload follows.
				if( t instanceof NetworkUtil.NoConnectivityException ) {
					EventBus.getInstance().postEvent("ON_CONNECTION_FAILURE");
				}
			}

			@Override
			public void onResponse( Call<GetBehaviorsResponseModel.DocumentExternalModel.DocumentModel> call, Response<GetBehaviorsResponseModel.DocumentExternalModel.DocumentModel> response ) {
				Log.d(TAG, "addBehavior: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					// The reload uses the vision id captured from the argument, which is why it is
					// final. Amends and breaks reload the remembered child instead.
					getBehaviors(visionDocumentId);
				}
			}
		});
	}

	/**
	 * Creates an amend for the current user under childDocumentId, at a fresh UUID when the model
	 * has none. After success it reloads amendsChildId rather than childDocumentId. For example,
	 * if getAmends(A) ran last and an amend is added to child B, B is written and A's amends are
	 * fetched again.
	 */
	public void addPaxAmend( final String childDocumentId, final String title, final String body, boolean hidden, AppLanguage language ) {
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);
		AmendModel amendModel = new AmendModel(AuthManager.getInstance().getUid(), title, body, hidden, language);

		if( null == amendModel.documentId ) {
			amendModel.documentId = UUID.randomUUID().toString();
		}

		Call<GetAmendsResponseModel.DocumentExternalModel.DocumentModel> call = firebaseRestAPIServiceApi.addPaxAmend(bearer(), AuthManager.getInstance().getUid(), childDocumentId, amendModel.documentId, mCtx.getString(R.string.firebase_api_key), new GetAmendsResponseModel().new DocumentExternalModel().new DocumentModel(amendModel));
		call.enqueue(new Callback<GetAmendsResponseModel.DocumentExternalModel.DocumentModel>() {
			@Override
			public void onFailure( Call<GetAmendsResponseModel.DocumentExternalModel.DocumentModel> call, Throwable t ) {
				Log.e(TAG, "addPaxAmend failed: " + t.getMessage());
				if( t instanceof NetworkUtil.NoConnectivityException ) {
					EventBus.getInstance().postEvent("ON_CONNECTION_FAILURE");
				}
			}

			@Override
			public void onResponse( Call<GetAmendsResponseModel.DocumentExternalModel.DocumentModel> call, Response<GetAmendsResponseModel.DocumentExternalModel.DocumentModel> response ) {
				Log.d(TAG, "addPaxAmend: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					getAmends(amendsChildId);
				}
			}
		});
	}

	/**
	 * Same flow as addPaxAmend, for breaks. The write goes under childDocumentId, and the reload
	 * uses paxBreaksChildId, the child last passed to getPaxBreaks.
	 */
	public void addPaxBreak( final String childDocumentId, final String title, final String body, boolean hidden, final AppLanguage language ) {
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);
		PaxBreakModel paxBreakModel = new PaxBreakModel(AuthManager.getInstance().getUid(), title, body, hidden, language);

		if( null == paxBreakModel.documentId ) {
			paxBreakModel.documentId = UUID.randomUUID().toString();
		}

		Call<GetPaxBreaksResponseModel.DocumentExternalModel.DocumentModel> call = firebaseRestAPIServiceApi.addPaxBreak(bearer(), AuthManager.getInstance().getUid(), childDocumentId, paxBreakModel.documentId, mCtx.getString(R.string.firebase_api_key), new GetPaxBreaksResponseModel().new DocumentExternalModel().new DocumentModel(paxBreakModel));
		call.enqueue(new Callback<GetPaxBreaksResponseModel.DocumentExternalModel.DocumentModel>() {
			@Override
			public void onFailure( Call<GetPaxBreaksResponseModel.DocumentExternalModel.DocumentModel> call, Throwable t ) {
				Log.e(TAG, "addPaxBreak failed: " + t.getMessage());
				if( t instanceof NetworkUtil.NoConnectivityException ) {
					EventBus.getInstance().postEvent("ON_CONNECTION_FAILURE");
				}
			}

			@Override
			public void onResponse( Call<GetPaxBreaksResponseModel.DocumentExternalModel.DocumentModel> call, Response<GetPaxBreaksResponseModel.DocumentExternalModel.DocumentModel> response ) {
				Log.d(TAG, "addPaxBreak: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					getPaxBreaks(paxBreaksChildId);
				}
			}
		});
	}

	/**
	 * Creates the id here so it can be announced. ON_VISIONS_ADDED carries the new id as soon as
	 * the write is enqueued, before the server answers, and it is posted even if the write later
	 * fails.
	 */
	public void addPaxVision( String text, AppLanguage language ) {
		String docID = UUID.randomUUID().toString();

		updatePaxVision(docID, text, language);

		EventBus.getInstance().postKeyedValue("ON_VISIONS_ADDED", docID);
	}

	/**
	 * A new prize tag differs from an update only in getting a fresh UUID. updatePrizeTags also
	 * stamps the author and reloads the tags.
	 */
	public void addPrizeTags( PrizeTagsModel prizeTagsModel ) {
		String docID = UUID.randomUUID().toString();

		updatePrizeTags(docID, prizeTagsModel);
	}

	/**
	 * Creates or updates a prize. With no document id, the prize's own id from getPrizeID becomes
	 * the document id, so saving the same prize twice writes one document. After success only the
	 * private prizes are reloaded.
	 */
	public void addUpdatePrize( PrizeModel prizeModel ) {
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);

		if( null == prizeModel.documentId ) {
			prizeModel.documentId = prizeModel.getPrizeID();
		}

		Call<GetPrizesResponseModel.DocumentExternalModel.DocumentModel> call = firebaseRestAPIServiceApi.addPrize(bearer(), prizeModel.documentId, mCtx.getString(R.string.firebase_api_key), new GetPrizesResponseModel().new DocumentExternalModel().new DocumentModel(prizeModel));
		call.enqueue(new Callback<GetPrizesResponseModel.DocumentExternalModel.DocumentModel>() {
			@Override
			public void onFailure( Call<GetPrizesResponseModel.DocumentExternalModel.DocumentModel> call, Throwable t ) {
				Log.e(TAG, "addUpdatePrize failed: " + t.getMessage());
				if( t instanceof NetworkUtil.NoConnectivityException ) {
					EventBus.getInstance().postEvent("ON_CONNECTION_FAILURE");
				}
			}

			@Override
			public void onResponse( Call<GetPrizesResponseModel.DocumentExternalModel.DocumentModel> call, Response<GetPrizesResponseModel.DocumentExternalModel.DocumentModel> response ) {
				Log.d(TAG, "addUpdatePrize: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					// Only the private list is refetched. getPrizesPrivate then calls
					// combinePrizes, so the combined view updates without reloading the public
					// prizes.
					getPrizesPrivate();
				}
			}
		});
	}

	/**
	 * Deletes one behavior. It reloads the vision's behaviors whether the delete succeeds or
	 * fails, so listeners always get a list afterwards.
	 */
	public void deleteBehavior( final String visionDocumentId, String behaviorDocumentId ) {
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);

		Call<Void> call = firebaseRestAPIServiceApi.deleteBehavior(bearer(), AuthManager.getInstance().getUid(), visionDocumentId, behaviorDocumentId, mCtx.getString(R.string.firebase_api_key));
		call.enqueue(new Callback<Void>() {
			@Override
			public void onFailure( Call<Void> call, Throwable t ) {
				Log.e(TAG, "deleteBehavior failed: " + t.getMessage());
				if( t instanceof NetworkUtil.NoConnectivityException ) {
					EventBus.getInstance().postEvent("ON_CONNECTION_FAILURE");
				}
				// Reloading on failure too means that when offline, the getBehaviors request also
				// fails and re-posts the saved behaviors. The deleted item then reappears rather
				// than being left out.
				getBehaviors(visionDocumentId);
			}

			@Override
			public void onResponse( Call<Void> call, Response<Void> response ) {
				Log.d(TAG, "deleteBehavior: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					// A non-2xx delete triggers no reload, so the list last posted stays on
					// screen.
					getBehaviors(visionDocumentId);
				}
			}
		});
	}

	/**
	 * Deletes a child document and, on success, refetches the whole children list. Failure only
	 * logs, or posts ON_CONNECTION_FAILURE when offline.
	 */
	public void deleteChild( String childDocumentId ) {
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);

		Call<Void> call = firebaseRestAPIServiceApi.deleteChild(bearer(), AuthManager.getInstance().getUid(), childDocumentId, mCtx.getString(R.string.firebase_api_key));
		call.enqueue(new Callback<Void>() {
			@Override
			public void onFailure( Call<Void> call, Throwable t ) {
				Log.e(TAG, "deleteChild failed: " + t.getMessage());
				if( t instanceof NetworkUtil.NoConnectivityException ) {
					EventBus.getInstance().postEvent("ON_CONNECTION_FAILURE");
				}
			}

			@Override
			public void onResponse( Call<Void> call, Response<Void> response ) {
				Log.d(TAG, "deleteChild: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					getChildren();
				}
			}
		});
	}

	/**
	 * childDocumentId is used only in the delete path. Both outcomes reload amendsChildId, the
	 * child last passed to getAmends.
	 */
	public void deletePaxAmend( final String childDocumentId, String documentID ) {
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);

		Call<Void> call = firebaseRestAPIServiceApi.deletePaxAmend(bearer(), AuthManager.getInstance().getUid(), childDocumentId, documentID, mCtx.getString(R.string.firebase_api_key));
		call.enqueue(new Callback<Void>() {
			@Override
			public void onFailure( Call<Void> call, Throwable t ) {
				Log.e(TAG, "deletePaxAmend failed: " + t.getMessage());
				if( t instanceof NetworkUtil.NoConnectivityException ) {
					EventBus.getInstance().postEvent("ON_CONNECTION_FAILURE");
				}
				// Reloading after a failure gives listeners a fresh list, or the saved amends when
				// the request fails too, so a failed delete is never shown as done.
				getAmends(amendsChildId);
			}

			@Override
			public void onResponse( Call<Void> call, Response<Void> response ) {
				Log.d(TAG, "deletePaxAmend: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					getAmends(amendsChildId);
				}
			}
		});
	}

	/**
	 * Same flow as deletePaxAmend, for breaks. Both outcomes reload paxBreaksChildId.
	 */
	public void deletePaxBreak( final String childDocumentId, String documentID ) {
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);

		Call<Void> call = firebaseRestAPIServiceApi.deletePaxBreak(bearer(), AuthManager.getInstance().getUid(), childDocumentId, documentID, mCtx.getString(R.string.firebase_api_key));
		call.enqueue(new Callback<Void>() {
			@Override
			public void onFailure( Call<Void> call, Throwable t ) {
				Log.e(TAG, "deletePaxBreak failed: " + t.getMessage());
				if( t instanceof NetworkUtil.NoConnectivityException ) {
					EventBus.getInstance().postEvent("ON_CONNECTION_FAILURE");
				}
				getPaxBreaks(paxBreaksChildId);
			}

			@Override
			public void onResponse( Call<Void> call, Response<Void> response ) {
				Log.d(TAG, "deletePaxBreak: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					getPaxBreaks(paxBreaksChildId);
				}
			}
		});
	}

	/**
	 * Deletes a vision. On success it refetches the visions. On failure it does not refetch but
	 * re-posts ON_VISIONS, so listeners redraw from PaxisApplication.visions, which still holds
	 * the vision.
	 */
	public void deletePaxVision( String documentID ) {
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);

		Call<Void> call = firebaseRestAPIServiceApi.deletePaxVision(bearer(), AuthManager.getInstance().getUid(), documentID, mCtx.getString(R.string.firebase_api_key));
		call.enqueue(new Callback<Void>() {
			@Override
			public void onFailure( Call<Void> call, Throwable t ) {
				Log.e(TAG, "deletePaxVision failed: " + t.getMessage());
				if( t instanceof NetworkUtil.NoConnectivityException ) {
					EventBus.getInstance().postEvent("ON_CONNECTION_FAILURE");
				}
				EventBus.getInstance().postEvent("ON_VISIONS");
			}

			@Override
			public void onResponse( Call<Void> call, Response<Void> response ) {
				Log.d(TAG, "deletePaxVision: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					getVisions();
				}
			}
		});
	}

	/**
	 * Deletes one prize tag and refetches the prize tags whether the delete succeeds or fails, so
	 * ON_PRIZE_TAGS follows either way as long as that fetch succeeds.
	 */
	public void deletePrizeTags( String documentID ) {
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);

		Call<Void> call = firebaseRestAPIServiceApi.deletePrizeTags(bearer(), AuthManager.getInstance().getUid(), documentID, mCtx.getString(R.string.firebase_api_key));
		call.enqueue(new Callback<Void>() {
			@Override
			public void onFailure( Call<Void> call, Throwable t ) {
				Log.e(TAG, "deletePrizeTags failed: " + t.getMessage());
				if( t instanceof NetworkUtil.NoConnectivityException ) {
					EventBus.getInstance().postEvent("ON_CONNECTION_FAILURE");
				}
				getPrizeTags();
			}

			@Override
			public void onResponse( Call<Void> call, Response<Void> response ) {
				Log.d(TAG, "deletePrizeTags: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					getPrizeTags();
				}
			}
		});
	}

	/**
	 * Remembers the child first, so later amend writes reload this child. Results go straight to
	 * EventBus.postAmends and RemoteDataStore per child, not to a PaxisApplication field. Unlike
	 * getBehaviors, no saved list is posted before the response.
	 */
	public void getAmends( String childDocumentID ) {
		amendsChildId = childDocumentID;
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);

		// Build the query for firebase
		QueryRequestModel queryRequestModel = new QueryRequestModel("pax_amends", AuthManager.getInstance().getUid(), Arrays.asList("title"));

		Call<GetAmendsResponseModel> call = firebaseRestAPIServiceApi.getAmends(bearer(), AuthManager.getInstance().getUid(), childDocumentID, mCtx.getString(R.string.firebase_api_key), queryRequestModel);
		call.enqueue(new Callback<GetAmendsResponseModel>() {
			@Override
			public void onFailure( Call<GetAmendsResponseModel> call, Throwable t ) {
				Log.e(TAG, "getAmends failed: " + t.getMessage());
				// On any failure, not only a lost connection, the last saved amends for this child
				// are posted instead. Listeners always get some list.
				EventBus.getInstance().postAmends(RemoteDataStore.getAmends(childDocumentID));
			}

			@Override
			public void onResponse( Call<GetAmendsResponseModel> call, Response<GetAmendsResponseModel> response ) {
				Log.d(TAG, "getAmends: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					// Update the cached copy of the amends
					List<AmendModel> amends = response.body().getDocuments();
					for( int i = 0; i < amends.size(); i++ ) {
						// Same index pairing as the other list reads. The ids let updatePaxAmend
						// and deletePaxAmend address each amend later.
						amends.get(i).documentId = response.body().get(i).document.getId();
					}
					EventBus.getInstance().postAmends(amends);
					// Save the amends
					RemoteDataStore.saveAmends(childDocumentID, amends);
				}
			}
		});
	}

	/**
	 * Posts behaviors twice for one call. The saved list goes out immediately after the request is
	 * enqueued, and the fresh list follows when a successful response arrives. On failure the
	 * saved list is posted again. It takes the vision id directly and remembers no vision between
	 * calls.
	 */
	public void getBehaviors( final String visionDocumentId ) {
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);

		// Build the query for firebase
		QueryRequestModel queryRequestModel = new QueryRequestModel("behaviors", AuthManager.getInstance().getUid(), Arrays.asList("text"));

		Call<GetBehaviorsResponseModel> call = firebaseRestAPIServiceApi.getBehaviors(bearer(), AuthManager.getInstance().getUid(), visionDocumentId, mCtx.getString(R.string.firebase_api_key), queryRequestModel);
		call.enqueue(new Callback<GetBehaviorsResponseModel>() {
			@Override
			public void onFailure( Call<GetBehaviorsResponseModel> call, Throwable t ) {
				Log.e(TAG, "getBehaviors failed: " + t.getMessage());
				// The fallback reads the same saved list that is posted at the end of this method.
				// A failed request therefore repeats the first post.
				EventBus.getInstance().postBehaviors(RemoteDataStore.getBehaviors(visionDocumentId));
			}

			@Override
			public void onResponse( Call<GetBehaviorsResponseModel> call, Response<GetBehaviorsResponseModel> response ) {
				Log.d(TAG, "getBehaviors: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					// Update the cached copy of the behaviors
					List<BehaviorModel> behaviors = response.body().getDocuments();
					for( int i = 0; i < behaviors.size(); i++ ) {
						// Copying the ids lets deleteBehavior address each behavior later.
						behaviors.get(i).documentId = response.body().get(i).document.getId();
					}
					EventBus.getInstance().postBehaviors(behaviors);
					// Save the behaviors
					RemoteDataStore.saveBehaviors(visionDocumentId, behaviors);
				}
			}
		});

		// Post the cached behaviors right away, before the request completes
		EventBus.getInstance().postBehaviors(RemoteDataStore.getBehaviors(visionDocumentId));
	}

	/**
	 * Remembers the child for later break writes, then queries that child's breaks with title as
	 * the field list. The saved list is posted only when the request fails. On success the fresh
	 * list is posted and saved under this child.
	 */
	public void getPaxBreaks( String childDocumentID ) {
		paxBreaksChildId = childDocumentID;
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);

		// Build the query for firebase
		QueryRequestModel queryRequestModel = new QueryRequestModel("pax_breaks", AuthManager.getInstance().getUid(), Arrays.asList("title"));

		Call<GetPaxBreaksResponseModel> call = firebaseRestAPIServiceApi.getPaxBreaks(bearer(), AuthManager.getInstance().getUid(), childDocumentID, mCtx.getString(R.string.firebase_api_key), queryRequestModel);
		call.enqueue(new Callback<GetPaxBreaksResponseModel>() {
			@Override
			public void onFailure( Call<GetPaxBreaksResponseModel> call, Throwable t ) {
				Log.e(TAG, "getPaxBreaks failed: " + t.getMessage());
				EventBus.getInstance().postPaxBreaks(RemoteDataStore.getPaxBreaks(childDocumentID));
			}

			@Override
			public void onResponse( Call<GetPaxBreaksResponseModel> call, Response<GetPaxBreaksResponseModel> response ) {
				Log.d(TAG, "getPaxBreaks: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					// Update the cached copy of the paxbreaks
					List<PaxBreakModel> paxBreaks = response.body().getDocuments();

					for( int i = 0; i < paxBreaks.size(); i++ ) {
						// Same index pairing as getAmends. Each break gets the id of the raw
						// document at its position.
						paxBreaks.get(i).documentId = response.body().get(i).document.getId();
					}
					EventBus.getInstance().postPaxBreaks(paxBreaks);
					// Save the paxbreaks
					RemoteDataStore.savePaxBreaks(childDocumentID, paxBreaks);
				}
			}
		});
	}

	/**
	 * Writes the user's own document at their uid. It fills in the author id when it is empty. On
	 * success it takes the server's returned document as PaxisApplication.currentUser, then posts
	 * and saves it, so the shared user reflects what the server stored.
	 */
	public void saveUserInfo( UserInfoModel userInfoModel ) {
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);

		// getAuthorId must not be null here, because length() is called on it. Only an empty value
		// is replaced.
		if( userInfoModel.getAuthorId().length() == 0 ) {
			userInfoModel.setAuthorId(AuthManager.getInstance().getUid());
		}

		Call<GetUserInfoResponseModel> call = firebaseRestAPIServiceApi.saveUserInfo(bearer(), AuthManager.getInstance().getUid(), mCtx.getString(R.string.firebase_api_key), new GetUserInfoResponseModel(userInfoModel));
		call.enqueue(new Callback<GetUserInfoResponseModel>() {
			@Override
			public void onFailure( Call<GetUserInfoResponseModel> call, Throwable t ) {
				Log.e(TAG, "saveUserInfo failed: " + t.getMessage());
				if( t instanceof NetworkUtil.NoConnectivityException ) {
					EventBus.getInstance().postEvent("ON_CONNECTION_FAILURE");
				}
			}

			@Override
			public void onResponse( Call<GetUserInfoResponseModel> call, Response<GetUserInfoResponseModel> response ) {
				Log.d(TAG, "saveUserInfo: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					// Update the cached copy of the current user
					PaxisApplication.currentUser = response.body().getDocument();
					EventBus.getInstance().postEvent("ON_USER_INFO");
					// Save the current user
					RemoteDataStore.saveUserInfo(PaxisApplication.currentUser);
				}
			}
		});
	}

	/**
	 * Seeds the shared lists from RemoteDataStore and refreshes the auth token. After a successful
	 * refresh it fetches everything again. The refresh runs asynchronously, so the saved data is
	 * loaded and every event posted before any network response.
	 */
	public void setListeners() {
		String refreshToken = PreferenceStore.getInstance().getDefaultString("FIREBASE_AUTH_REFRESHTOKEN", "");

		// The refresh runs in the background, so control goes straight on to the saved data below.
		// Listeners see stored data first.
		AuthClient.getInstance().refreshToken(refreshToken, new SignInCallback() {
			@Override
			public void onSuccess( String userId, String idToken, String refreshToken ) {
				// Save the auth info for later
				PreferenceStore.getInstance().putDefaultString("FIREBASE_AUTH_IDTOKEN", idToken);
				PreferenceStore.getInstance().putDefaultString("FIREBASE_AUTH_REFRESHTOKEN", refreshToken);
				// Eight reads go out without waiting for one another. Their responses can land in
				// any order, and each posts its own event when it does.
				getUserInfo();
				getChildren();
				getPrizesPublic();
				getPrizesPrivate();
				getTags();
				getVisions();
				getNotifications();
				getPrizeTags();
			}

			@Override
			public void onFailure() {
			}
		});

		PaxisApplication.currentUser = RemoteDataStore.getUserInfo();
		PaxisApplication.children = RemoteDataStore.getChildren();
		PaxisApplication.prizes = RemoteDataStore.getPrizes(false);
		PaxisApplication.prizeHistory = RemoteDataStore.getPrizes(true);
		// Combined only after both saved prize lists are in place. Each later prize response
		// combines again with its own list.
		FirestoreManager.combinePrizes();
		PaxisApplication.tags = RemoteDataStore.getTags();
		PaxisApplication.visions = RemoteDataStore.getVisions();
		PaxisApplication.notifications = RemoteDataStore.getNotifications();
		PaxisApplication.prizeTags = RemoteDataStore.getPrizeTags();
		EventBus.getInstance().postEvent("ON_USER_INFO");
		EventBus.getInstance().postEvent("ON_CHILDREN");
		// ON_PAX_BREAKS and ON_AMENDS are posted though nothing is loaded for them here. Those
		// lists are per child and arrive only through getPaxBreaks and getAmends.
		EventBus.getInstance().postEvent("ON_PAX_BREAKS");
		EventBus.getInstance().postEvent("ON_PRIZES");
		EventBus.getInstance().postEvent("ON_TAGS");
		EventBus.getInstance().postEvent("ON_AMENDS");
		EventBus.getInstance().postEvent("ON_VISIONS");
		EventBus.getInstance().postEvent("ON_NOTIFICATIONS");
		EventBus.getInstance().postEvent("ON_PRIZE_TAGS");
	}

	/**
	 * Serves both create and update for a child. It fills in an empty author id and gives a null
	 * documentId a fresh UUID. On success the whole children list is refetched.
	 */
	public void updateChild( ChildModel childModel ) {
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);

		// getAuthorId must not be null, because length() is called on it. Only an empty author id
		// is replaced with the uid.
		if( childModel.getAuthorId().length() == 0 ) {
			childModel.setAuthorId(AuthManager.getInstance().getUid());
		}
		if( null == childModel.documentId ) {
			childModel.documentId = UUID.randomUUID().toString();
		}

		Call<GetChildrenResponseModel.GetChildResponselModel.DocumentModel> call = firebaseRestAPIServiceApi.updateChild(bearer(), AuthManager.getInstance().getUid(), childModel.documentId, mCtx.getString(R.string.firebase_api_key), new GetChildrenResponseModel().new GetChildResponselModel().new DocumentModel(childModel));
		call.enqueue(new Callback<GetChildrenResponseModel.GetChildResponselModel.DocumentModel>() {
			@Override
			public void onFailure( Call<GetChildrenResponseModel.GetChildResponselModel.DocumentModel> call, Throwable t ) {
				Log.e(TAG, "updateChild failed: " + t.getMessage());
				if( t instanceof NetworkUtil.NoConnectivityException ) {
					EventBus.getInstance().postEvent("ON_CONNECTION_FAILURE");
				}
			}

			@Override
			public void onResponse( Call<GetChildrenResponseModel.GetChildResponselModel.DocumentModel> call, Response<GetChildrenResponseModel.GetChildResponselModel.DocumentModel> response ) {
				Log.d(TAG, "updateChild: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					getChildren();
				}
			}
		});
	}

	/**
	 * Reuses the addPaxAmend endpoint with the amend's existing documentId and generates no id.
	 * The model must already have one, such as from getAmends. The reload after success uses
	 * amendsChildId.
	 */
	public void updatePaxAmend( final String childDocumentId, AmendModel amendModel ) {
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);

		Call<GetAmendsResponseModel.DocumentExternalModel.DocumentModel> call = firebaseRestAPIServiceApi.addPaxAmend(bearer(), AuthManager.getInstance().getUid(), childDocumentId, amendModel.documentId, mCtx.getString(R.string.firebase_api_key), new GetAmendsResponseModel().new DocumentExternalModel().new DocumentModel(amendModel));
		call.enqueue(new Callback<GetAmendsResponseModel.DocumentExternalModel.DocumentModel>() {
			@Override
			public void onFailure( Call<GetAmendsResponseModel.DocumentExternalModel.DocumentModel> call, Throwable t ) {
				// The log text says updateAmend, not updatePaxAmend, so search the logs for that
				// name.
				Log.e(TAG, "updateAmend failed: " + t.getMessage());
				if( t instanceof NetworkUtil.NoConnectivityException ) {
					EventBus.getInstance().postEvent("ON_CONNECTION_FAILURE");
				}
			}

			@Override
			public void onResponse( Call<GetAmendsResponseModel.DocumentExternalModel.DocumentModel> call, Response<GetAmendsResponseModel.DocumentExternalModel.DocumentModel> response ) {
				Log.d(TAG, "updateAmend: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					getAmends(amendsChildId);
				}
			}
		});
	}

	/**
	 * Same as updatePaxAmend, for breaks. It writes at the break's own documentId under
	 * childDocumentId, then reloads paxBreaksChildId.
	 */
	public void updatePaxBreak( final String childDocumentId, PaxBreakModel paxBreakModel ) {
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);

		Call<GetPaxBreaksResponseModel.DocumentExternalModel.DocumentModel> call = firebaseRestAPIServiceApi.addPaxBreak(bearer(), AuthManager.getInstance().getUid(), childDocumentId, paxBreakModel.documentId, mCtx.getString(R.string.firebase_api_key), new GetPaxBreaksResponseModel().new DocumentExternalModel().new DocumentModel(paxBreakModel));
		call.enqueue(new Callback<GetPaxBreaksResponseModel.DocumentExternalModel.DocumentModel>() {
			@Override
			public void onFailure( Call<GetPaxBreaksResponseModel.DocumentExternalModel.DocumentModel> call, Throwable t ) {
				Log.e(TAG, "updatePaxBreak failed: " + t.getMessage());
				if( t instanceof NetworkUtil.NoConnectivityException ) {
					EventBus.getInstance().postEvent("ON_CONNECTION_FAILURE");
				}
			}

			@Override
			public void onResponse( Call<GetPaxBreaksResponseModel.DocumentExternalModel.DocumentModel> call, Response<GetPaxBreaksResponseModel.DocumentExternalModel.DocumentModel> response ) {
				Log.d(TAG, "updatePaxBreak: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					getPaxBreaks(paxBreaksChildId);
				}
			}
		});
	}

	/**
	 * Writes a freshly built VisionModel at documentID, not an edited copy of an existing model.
	 * It gets the current uid, text and language. On success the visions are refetched.
	 */
	public void updatePaxVision( String documentID, String text, AppLanguage language ) {
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);
		VisionModel visionModel = new VisionModel(AuthManager.getInstance().getUid(), text, language);

		Call<GetVisionsResponseModel.DocumentExternalModel.DocumentModel> call = firebaseRestAPIServiceApi.addPaxVision(bearer(), AuthManager.getInstance().getUid(), documentID, mCtx.getString(R.string.firebase_api_key), new GetVisionsResponseModel().new DocumentExternalModel().new DocumentModel(visionModel));
		call.enqueue(new Callback<GetVisionsResponseModel.DocumentExternalModel.DocumentModel>() {
			@Override
			public void onFailure( Call<GetVisionsResponseModel.DocumentExternalModel.DocumentModel> call, Throwable t ) {
				Log.e(TAG, "updatePaxVision failed: " + t.getMessage());
				if( t instanceof NetworkUtil.NoConnectivityException ) {
					EventBus.getInstance().postEvent("ON_CONNECTION_FAILURE");
				}
			}

			@Override
			public void onResponse( Call<GetVisionsResponseModel.DocumentExternalModel.DocumentModel> call, Response<GetVisionsResponseModel.DocumentExternalModel.DocumentModel> response ) {
				Log.d(TAG, "updatePaxVision: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					getVisions();
				}
			}
		});
	}

	/**
	 * Always sets the current user as author, replacing any earlier value. It then writes the tag
	 * at documentID and refetches the prize tags on success.
	 */
	public void updatePrizeTags( String documentID, PrizeTagsModel prizeTagsModel ) {
		FirebaseRest_APIServiceApi firebaseRestAPIServiceApi = mRetrofit.create(FirebaseRest_APIServiceApi.class);
		prizeTagsModel.setAuthorId(AuthManager.getInstance().getUid());

		Call<GetPrizeTagsResponseModel.DocumentExternalModel.DocumentModel> call = firebaseRestAPIServiceApi.updatePrizeTags(bearer(), AuthManager.getInstance().getUid(), documentID, mCtx.getString(R.string.firebase_api_key), new GetPrizeTagsResponseModel().new DocumentExternalModel().new DocumentModel(prizeTagsModel));
		call.enqueue(new Callback<GetPrizeTagsResponseModel.DocumentExternalModel.DocumentModel>() {
			@Override
			public void onFailure( Call<GetPrizeTagsResponseModel.DocumentExternalModel.DocumentModel> call, Throwable t ) {
				Log.e(TAG, "updatePrizeTags failed: " + t.getMessage());
				if( t instanceof NetworkUtil.NoConnectivityException ) {
					EventBus.getInstance().postEvent("ON_CONNECTION_FAILURE");
				}
			}

			@Override
			public void onResponse( Call<GetPrizeTagsResponseModel.DocumentExternalModel.DocumentModel> call, Response<GetPrizeTagsResponseModel.DocumentExternalModel.DocumentModel> response ) {
				Log.d(TAG, "updatePrizeTags: code " + response.code() + " - message " + response.message());
				if( response.isSuccessful() ) {
					// The refetch posts ON_PRIZE_TAGS and saves the list, so a tag added through
					// addPrizeTags appears through the same path as a loaded one.
					getPrizeTags();
				}
			}
		});
	}
}
