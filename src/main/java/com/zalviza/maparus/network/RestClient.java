/*
 * Wraps the backend's Retrofit services in methods that build multipart text parts and add the app
 * language code to each request. The static sign-up, PIN, password and sign-in methods build a
 * fresh Retrofit on every call, with no Authorization header. The instance methods go through a
 * singleton whose OkHttp client adds "Token <token>" to every request. getInstance builds that
 * singleton lazily from the token stored in Realm, and init replaces it. The token and the backend
 * URL are fixed when an instance is built. The instance's services use one of two Gson converters
 * that differ only in date pattern.
 */
package com.zalviza.maparus.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalviza.maparus.activities.ChooseBackendActivity;
import com.zalviza.maparus.app.App;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.database.model.Account;
import com.zalviza.maparus.database.model.Token;
import com.zalviza.maparus.firebase.AppFirebaseInstanceIDManager;
import com.zalviza.maparus.network.api.AccountApi;
import com.zalviza.maparus.network.api.ActivityApi;
import com.zalviza.maparus.network.api.ChildApi;
import com.zalviza.maparus.network.api.PhotosApi;
import com.zalviza.maparus.network.api.PostsApi;
import com.zalviza.maparus.network.api.ReportsApi;
import com.zalviza.maparus.network.model.request.ChangePasswordRequest;
import com.zalviza.maparus.network.model.request.SignInRequest;
import com.zalviza.maparus.network.model.request.TakePinRequest;
import com.zalviza.maparus.network.model.response.ChangeTitleResponse;
import com.zalviza.maparus.network.model.response.PrivateReplyResponse;
import com.zalviza.maparus.network.model.response.SignUpResponse;
import com.zalviza.maparus.network.model.response.ThreadAddUserPostResponse;
import com.zalviza.maparus.network.model.response.ThreadDeletePostResponse;
import com.zalviza.maparus.network.model.response.acitvity.ActivityDayResponse;
import com.zalviza.maparus.network.model.response.analysis.AnalysisReportResponse;
import com.zalviza.maparus.network.model.response.child.ChildListResponse;
import com.zalviza.maparus.network.model.response.contacts.ContactsResponse;
import com.zalviza.maparus.network.model.response.gallery.PhotoListResponse;
import com.zalviza.maparus.network.model.response.message.MessageDetails;
import com.zalviza.maparus.network.model.response.message.MessageListResponse;
import com.zalviza.maparus.network.model.response.message.MessageResponse;
import com.zalviza.maparus.network.model.response.new_htread.NewThreadsResponse;
import com.zalviza.maparus.network.model.response.premissions.ThreadPermissions;
import com.zalviza.maparus.network.model.response.progress.ProgressItem;
import com.zalviza.maparus.network.model.response.threads.RealmString;
import com.zalviza.maparus.network.model.response.threads.ThreadsResponse;
import com.zalviza.maparus.utils.DateTimeUtils;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("FieldCanBeLocal")
public class RestClient {

    /**
     * The token is put into this pattern once per interceptor, so a stored token "abc" gives the
     * header value "Token abc".
     */
    private static final String TOKEN_FORMAT = "Token %s";
    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String END_POINT_ZALVIZA = "https://app.example/";
    private static final String END_POINT_ZALVIZA_DEV = "https://staging.app.example/"; //testing env

    /**
     * Set only by init, which getInstance calls lazily; an existing instance keeps its token and
     * endpoint until init runs again.
     */
    private static RestClient sClient;
    /**
     * Each service field below is assigned once in the constructor and is never reassigned
     * afterwards.
     */
    private ChildApi mChildApi;
    private AccountApi mAccountApi;
    private ActivityApi mActivityApi;
    private PostsApi mPostsApi;
    private PhotosApi mPhotosApi;
    private ReportsApi mReportsApi;

    /**
     * Goes through getRestAdapter, so no token header is sent. Email and password travel as
     * text/plain multipart parts named "email" and "password", and the avatar is a separate file
     * part.
     */
    public static Call<SignUpResponse> signUp(Context context, String email, String password, MultipartBody.Part avatar) {
        AccountApi apiService = getRestAdapter().create(AccountApi.class);

        RequestBody emailEncoded = RequestBody.create(MediaType.parse("text/plain"), email);
        RequestBody passwordEncoded = RequestBody.create(MediaType.parse("text/plain"), password);

        Map<String, RequestBody> body = new HashMap<>();
        body.put("email", emailEncoded);
        body.put("password", passwordEncoded);

        return apiService.signUp(body, avatar);
    }

    /**
     * Uses a newly built unauthenticated adapter, like the other static account calls.
     */
    public static Call<ResponseBody> takePinCode(Context context, TakePinRequest request) {
        AccountApi apiService = getRestAdapter().create(AccountApi.class);
        return apiService.takePinCode(request);
    }

    public static Call<ResponseBody> changePassword(Context context, ChangePasswordRequest request) {
        AccountApi apiService = getRestAdapter().create(AccountApi.class);
        return apiService.changePassword(request);
    }

    /**
     * The returned Call is parsed with the date-time Gson from getRestAdapter and carries no
     * Authorization header.
     */
    public static Call<Token> signIn(Context context, SignInRequest request) {
        AccountApi apiService = getRestAdapter().create(AccountApi.class);
        return apiService.signIn(request);
    }

    /**
     * At level NONE the interceptor passes traffic through without logging. Both getRestAdapter
     * and the constructor call this, so changing the level here affects every client.
     */
    private static HttpLoggingInterceptor createLogger() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        return logging;
    }

    /**
     * Builds the Gson used by the converters, with everything fixed except the date pattern. The
     * exclusion strategy keeps Realm's base-class fields out of (de)serialization. The registered
     * adapter handles RealmList<RealmString> fields. The date format applies to Date fields parsed
     * or written by this Gson.
     */
    private static Gson createGson(String dateFormat) {
        return new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        // Only fields declared on RealmObject itself match. Fields declared in its
                        // model subclasses still pass, because their declaring class differs.
                        return f.getDeclaringClass().equals(RealmObject.class);
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        // No whole class is skipped; filtering happens only per field.
                        return false;
                    }
                })
                .registerTypeAdapter(
                        new TypeToken<RealmList<RealmString>>() {}.getType(),
                        new RealmHelper.RealmStringDeserializer()
                )
                .setDateFormat(dateFormat)
                .create();
    }

    /**
     * Resolved each time an adapter is built, so the singleton keeps whichever host was chosen
     * when it was constructed.
     */
    private static String getEndpoint() {
        // A non-null "backend.url" system property wins outright, and the shared preferences are
        // then never read.
        if (System.getProperty("backend.url") != null) return System.getProperty("backend.url");
        SharedPreferences prefs = App.getContext().getSharedPreferences(
                ChooseBackendActivity.BACKEND, Context.MODE_PRIVATE);

        // 1 selects the staging backend, anything else production
        return prefs.getInt(ChooseBackendActivity.BACKEND_HOST, 0) != 1
                ? END_POINT_ZALVIZA : END_POINT_ZALVIZA_DEV;
    }

    /**
     * Application interceptor installed only on the singleton's client, so only the instance
     * methods send the token.
     */
    private static class CustomRequestInterceptor implements Interceptor {

        private String mToken;

        public CustomRequestInterceptor(String token) {
            this.mToken = String.format(TOKEN_FORMAT, token);
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            // addHeader appends rather than replaces, so a request that already has an
            // Authorization header leaves with both values.
            Request request = original.newBuilder()
                    .addHeader(AUTHORIZATION_HEADER, mToken)
                    .build();
            return chain.proceed(request);
        }
    }

    /**
     * Builds a new client for the given token and replaces any earlier instance; holders of the
     * old instance keep using its token.
     */
    public static void init(String token) {
        sClient = new RestClient(token);
    }

    /**
     * Lazily builds the singleton. If Realm has no Token, it is built with an empty string and
     * stays that way until init is called.
     */
    public static RestClient getInstance() {
        if (sClient == null) {
            Token token = RealmHelper.getToken();
            init(token != null ? token.getToken() : "");
        }
        return sClient;
    }

    /**
     * Creates a new OkHttpClient and Retrofit on every call, with no token interceptor and no
     * RxJava call adapter. Services created from it can therefore only return Call types, and
     * dates use the date-time pattern.
     */
    private static Retrofit getRestAdapter() {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(createLogger())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(600, TimeUnit.SECONDS)
                .writeTimeout(600, TimeUnit.SECONDS)
                .callTimeout(600, TimeUnit.SECONDS)
                .build();
        Gson gson = RestClient.createGson(DateTimeUtils.DATE_TIME_PATTERN);

        return new Retrofit.Builder().baseUrl(getEndpoint())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    /**
     * One OkHttpClient is shared by both Retrofit instances, so they share the token interceptor
     * and the connection pool. The token interceptor is added before the logger, so the logger
     * sees the request with the header already set.
     */
    private RestClient(String token) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new CustomRequestInterceptor(token))
                .addInterceptor(createLogger())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(600, TimeUnit.SECONDS)
                .writeTimeout(600, TimeUnit.SECONDS)
                .callTimeout(600, TimeUnit.SECONDS)
                .build();


        // The date-only Gson serves the activity, photo and report services; the date-time Gson
        // serves account, posts and child services.
        Gson gsonDate = RestClient.createGson(DateTimeUtils.DATE_PATTERN);
        Gson gsonDateTime = RestClient.createGson(DateTimeUtils.DATE_TIME_PATTERN);

        Retrofit restAdapterDateTime = new Retrofit.Builder().baseUrl(getEndpoint())
                .addConverterFactory(GsonConverterFactory.create(gsonDateTime))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(okHttpClient)
                .build();

        Retrofit restAdapterForDate = new Retrofit.Builder().baseUrl(getEndpoint())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gsonDate))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();

        // Which adapter a service comes from decides which date pattern its Date fields use;
        // moving a service between adapters changes how its dates parse.
        mAccountApi = restAdapterDateTime.create(AccountApi.class);
        mActivityApi = restAdapterForDate.create(ActivityApi.class);
        mPostsApi = restAdapterDateTime.create(PostsApi.class);
        mChildApi = restAdapterDateTime.create(ChildApi.class);
        mPhotosApi = restAdapterForDate.create(PhotosApi.class);
        mReportsApi = restAdapterForDate.create(ReportsApi.class);

    }


    /**
     * First name, last name and phone are always put in the map. The language part is added only
     * when language is non-null, so a null language sends no part at all. The avatar goes as a
     * separate file part.
     */
    public Call<Account> updateAccount(String firstName, String lastName, String phone,
                                String language, MultipartBody.Part avatar) {
        RequestBody firstNameEncoded = RequestBody.create(MediaType.parse("text/plain"), firstName);

        Map<String, RequestBody> body = new HashMap<>();
        body.put("first_name", firstNameEncoded);
        body.put("last_name", RequestBody.create(MediaType.parse("text/plain"), lastName));
        body.put("phone", RequestBody.create(MediaType.parse("text/plain"), phone));

        if (language != null) {
            body.put("language", RequestBody.create(MediaType.parse("text/plain"), language));
        }

        return mAccountApi.update(body, avatar);
    }

    /**
     * Same fields and null handling as the avatar overload, but calls the update variant that
     * takes no file part.
     */
    public Call<Account> updateAccount(String firstName, String lastName, String phone,
                                String language) {
        RequestBody firstNameEncoded = RequestBody.create(MediaType.parse("text/plain"), firstName);

        Map<String, RequestBody> body = new HashMap<>();
        body.put("first_name", firstNameEncoded);
        body.put("last_name", RequestBody.create(MediaType.parse("text/plain"), lastName));
        body.put("phone", RequestBody.create(MediaType.parse("text/plain"), phone));

        if (language != null) {
            body.put("language", RequestBody.create(MediaType.parse("text/plain"), language));
        }
        return mAccountApi.update(body);
    }

    public Call<Account> getAccount() {
        return mAccountApi.get(App.getLanguageCode());
    }

    /**
     * Runs synchronously with execute(), so it blocks the calling thread and throws IOException on
     * network failure. The HTTP status of the response is not inspected. The push token is sent
     * only when the Firebase manager reports one saved; otherwise an empty string is sent.
     */
    public void logout(Context context) throws IOException {
        String gcmTokenNew = AppFirebaseInstanceIDManager.getInstance(context).isTokenSaved()
                ? AppFirebaseInstanceIDManager.getInstance(context).getNewToken() : "";
        Log.e("RestClient", "gcmTokenNew");
        mAccountApi.logout(gcmTokenNew).execute();
    }

    /**
     * The DateTime is reduced to a string by DateTimeUtils before reaching the activity service.
     */
    public Call<ActivityDayResponse> getActivityDay(long childId, DateTime dateTime) {
        String date = DateTimeUtils.getDateFormatted(dateTime);
        return mActivityApi.getActivityDay(App.getLanguageCode(), childId, date);
    }

    /**
     * The page is passed through as a string, exactly as the caller gives it.
     */
    public Call<ThreadsResponse> getThreads(String page) {
        return mPostsApi.getThreads(App.getLanguageCode(), page);
    }

    public Call<ThreadsResponse> getThread(long threadId) {
        return mPostsApi.getThread(App.getLanguageCode(), threadId);
    }

    public Call<ArrayList<ThreadPermissions>> getPermissions(long threadId) {
        return mPostsApi.getThreadPermissions(App.getLanguageCode(), threadId);
    }

    public Call<ArrayList<MessageDetails>> getMessagesDetails(long id) {
        return mPostsApi.getMessageDetails(App.getLanguageCode(), id);
    }

    /**
     * Returns a Single that subscribes on the IO scheduler, through the call adapter set in the
     * constructor.
     */
    public Single<MessageListResponse> getMessages(long threadId, int page) {
        return mPostsApi.getPosts(App.getLanguageCode(), threadId, page);
    }

    /**
     * Sends the message as a single "text" part; quoteMessage and forwardMessages use the same
     * endpoint with different parts.
     */
    public Call<ResponseBody> sendMessage(long threadId, String message) {
        RequestBody messageEncoded = RequestBody.create(MediaType.parse("text/plain"), message);

        Map<String, RequestBody> body = new HashMap<>();
        body.put("text", messageEncoded);

        return mPostsApi.sendMessage(App.getLanguageCode(), threadId, body);
    }

    /**
     * parent_id is the decimal text of the id, so 42 is sent as "42".
     */
    public Call<ResponseBody> quoteMessage(long threadId, String message, long parentId) {

        Map<String, RequestBody> body = new HashMap<>();
        body.put("text", RequestBody.create(MediaType.parse("text/plain"), message));
        body.put("parent_id", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(parentId)));
        return mPostsApi.sendMessage(App.getLanguageCode(), threadId, body);
    }

    /**
     * Sends no "text" part, only the forward flag and the id list.
     */
    public Call<ResponseBody> forwardMessages(long threadId, Set<Long> messages) {
        Map<String, RequestBody> body = new HashMap<>();
        body.put("is_forwarded", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(true)));
        // Set.toString of {3, 7} gives "[3, 7]", which becomes "3, 7", with a space after each
        // comma. The order follows the set's iteration order, and an empty set yields "".
        final String forwarded = messages.toString().replace("[", "").replace("]", "");
        body.put("forwarded_msg", RequestBody.create(MediaType.parse("text/plain"), forwarded));
        return mPostsApi.sendMessage(App.getLanguageCode(), threadId, body);
    }

    public Call<MessageResponse> getMessageById(long parentId) {
        return mPostsApi.getMessageById(App.getLanguageCode(), parentId);
    }

    public Call<ResponseBody> deleteMessage(long messageId) {
        return mPostsApi.deleteMessage(App.getLanguageCode(), messageId);
    }

    /**
     * Message text and file part go out together in one multipart request to the thread.
     */
    public Call<ResponseBody> sendFile(long threadId, String message, MultipartBody.Part file) {
        RequestBody messageEncoded = RequestBody.create(MediaType.parse("text/plain"), message);

        Map<String, RequestBody> body = new HashMap<>();
        body.put("text", messageEncoded);

        return mPostsApi.sendFile(App.getLanguageCode(), threadId, body, file);
    }

    /**
     * Asynchronous; on Android, Retrofit delivers the result to the callback on the main thread.
     * fileUrl is handed to the service unchanged.
     */
    public void downloadFile(String fileUrl, Callback callback) {
        mPostsApi.downloadFile(fileUrl).enqueue(callback);
    }


    public Call<ContactsResponse> getContacts() {
        return mPostsApi.getContacts(App.getLanguageCode());
    }

    /**
     * Joins recipient ids with bare commas, so [5, 8, 13] becomes "5,8,13". For an empty list i is
     * -1, the loop never runs, and recipients is "".
     */
    public Call<NewThreadsResponse> createNewThread(List<Long> users, String message) {
        StringBuilder ids = new StringBuilder();
        int i = users.size() - 1;
        for (int j = 0; j < users.size(); j++) {
            ids.append(users.get(j));
            if (j != i) {
                ids.append(",");
            }
        }

        Map<String, RequestBody> body = new HashMap<>();

        RequestBody bodyMessage = RequestBody.create(MediaType.parse("text/plain"), message);
        RequestBody bodyRecipients = RequestBody.create(MediaType.parse("text/plain"), ids.toString());
        body.put("text", bodyMessage);
        body.put("recipients", bodyRecipients);


        return mPostsApi.createThread(App.getLanguageCode(), body);
    }

    /**
     * Reaches the service through the date-only adapter on the IO scheduler.
     */
    public Single<PhotoListResponse> getPhotoList(long childId, int page) {
        return mPhotosApi.getPhotosChild(App.getLanguageCode(), childId, page)
                .map(response -> {
                    // A successful response yields its parsed body.
                    if (response.isSuccessful()) {
                        return response.body();
                    } else if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                        return new PhotoListResponse();
                    } else {
                        // Any other status becomes an HttpException, which reaches subscribers
                        // through onError.
                        throw new HttpException(response);
                    }
                });
    }

    public Call<ChildListResponse> getChildList() {
        return mChildApi.getChildList(App.getLanguageCode());
    }

    /**
     * Passes null as the service's third argument.
     */
    public Call<List<ProgressItem>> getProgressItems(long childId) {
        return mChildApi.getChildSkills(App.getLanguageCode(), childId, null);
    }

    /**
     * The date string is passed as given; it is not formatted here, unlike in getActivityDay.
     */
    public Call<AnalysisReportResponse> getAnalysisReportResponse(long childId, String date) {
        return mReportsApi.get(App.getLanguageCode(), childId, date);
    }

    /**
     * thread_id is sent as the caller's string, unlike the long-based thread methods below.
     */
    public Call<ChangeTitleResponse> changeTitle(String threadId, String title) {
        Map<String, RequestBody> body = new HashMap<>();

        RequestBody bodyThreadId = RequestBody.create(MediaType.parse("text/plain"), threadId);
        RequestBody bodyTitle = RequestBody.create(MediaType.parse("text/plain"), title);
        body.put("thread_id", bodyThreadId);
        body.put("title", bodyTitle);

        return mPostsApi.changeChatTitle(App.getLanguageCode(), body);
    }

    /**
     * Sends thread_id and user_id as decimal text parts.
     */
    public Call<ThreadDeletePostResponse> deleteUserFromChat(long threadId, long userId) {
        Map<String, RequestBody> body = new HashMap<>();

        RequestBody bodyThreadId = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(threadId));
        RequestBody bodyUserId = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(userId));
        body.put("thread_id", bodyThreadId);
        body.put("user_id", bodyUserId);

        return mPostsApi.deleteUserFromChat(App.getLanguageCode(), body);

    }

    /**
     * Shares the PostsApi method used by deleteUserFromChat, but sends a "drop" part holding
     * "true" or "false" instead of a user id.
     */
    public Call<ThreadDeletePostResponse> deleteChat(long threadId, boolean isDrop) {
        Map<String, RequestBody> body = new HashMap<>();

        RequestBody bodyThreadId = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(threadId));
        RequestBody bodyDrop = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(isDrop));
        body.put("thread_id", bodyThreadId);
        body.put("drop", bodyDrop);

        return mPostsApi.deleteUserFromChat(App.getLanguageCode(), body);

    }

    /**
     * String.valueOf on a null String returns "null", so a null id is sent as that literal text.
     */
    public Call<ThreadAddUserPostResponse> addUserToChat(String threadId, String userId) {
        Map<String, RequestBody> body = new HashMap<>();

        RequestBody bodyThreadId = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(threadId));
        RequestBody bodyUserId = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(userId));
        body.put("thread_id", bodyThreadId);
        body.put("user_id", bodyUserId);

        return mPostsApi.addUserToChat(App.getLanguageCode(), body);
    }

    /**
     * newBody also goes through String.valueOf, so a null body is sent as the text "null".
     */
    public Call<ResponseBody> changeMessage(long messageId, String newBody) {
        Map<String, RequestBody> body = new HashMap<>();

        RequestBody bodyMessageId = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(messageId));
        RequestBody bodyNewMessage = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(newBody));

        body.put("message_id", bodyMessageId);
        body.put("new_body", bodyNewMessage);

        return mPostsApi.changeMessage(App.getLanguageCode(), body);
    }

    /**
     * Sends message_id as decimal text together with the reply text.
     */
    public Call<PrivateReplyResponse> privateReply(long messageId, String replyText){
        Map<String, RequestBody> body = new HashMap<>();

        RequestBody bodyMessageId = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(messageId));
        RequestBody bodyReplyText = RequestBody.create(MediaType.parse("text/plain"), replyText);

        body.put("message_id", bodyMessageId);
        body.put("reply_text", bodyReplyText);

        return mPostsApi.privateReply(App.getLanguageCode(), body);
    }

    /**
     * Recipients are joined with bare commas as in createNewThread, while message ids keep
     * Set.toString's comma-and-space spacing. For example, users [5, 8] and messages {3, 7} give
     * "5,8" and "3, 7". No "text" part is sent.
     */
    public Call<NewThreadsResponse> forwardToNewThread(List<Long> users, Set<Long> messages) {
        StringBuilder ids = new StringBuilder();
        int i = users.size() - 1;
        for (int j = 0; j < users.size(); j++) {
            ids.append(users.get(j));
            if (j != i) {
                ids.append(",");
            }
        }

        Map<String, RequestBody> body = new HashMap<>();
        RequestBody bodyRecipients = RequestBody.create(MediaType.parse("text/plain"), ids.toString());
        final String forwarded = messages.toString().replace("[", "").replace("]", "");
        body.put("forwarded_msg", RequestBody.create(MediaType.parse("text/plain"), forwarded));
        body.put("is_forwarded", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(true)));
        body.put("recipients", bodyRecipients);

        return mPostsApi.createThread(App.getLanguageCode(), body);
    }

}
