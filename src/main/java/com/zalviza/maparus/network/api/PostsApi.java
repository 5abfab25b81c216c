/*
 * Retrofit endpoints for message threads: listing and fetching threads and messages, creating
 * threads, sending text or files, editing, deleting and privately replying to messages, managing
 * members and titles, reading permissions and downloading attachments. Most form requests take a
 * PartMap whose keys become part names, so callers build those maps with the field names the
 * server expects. Methods return Retrofit Call objects to run, except getPosts, which returns a
 * Single and so needs the RxJava call adapter registered on the Retrofit instance.
 */
package com.zalviza.maparus.network.api;

import com.zalviza.maparus.network.model.response.ChangeTitleResponse;
import com.zalviza.maparus.network.model.response.PrivateReplyResponse;
import com.zalviza.maparus.network.model.response.ThreadAddUserPostResponse;
import com.zalviza.maparus.network.model.response.ThreadDeletePostResponse;
import com.zalviza.maparus.network.model.response.contacts.ContactsResponse;
import com.zalviza.maparus.network.model.response.message.MessageDetails;
import com.zalviza.maparus.network.model.response.message.MessageListResponse;
import com.zalviza.maparus.network.model.response.message.MessageResponse;
import com.zalviza.maparus.network.model.response.new_htread.NewThreadsResponse;
import com.zalviza.maparus.network.model.response.premissions.ThreadPermissions;
import com.zalviza.maparus.network.model.response.threads.ThreadsResponse;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface PostsApi
{
    @GET("/api/posts/{id}/")
    Call<MessageResponse> getMessageById(@Header("Accept-Language") String lang
            , @Path("id") long id);

    /**
     * Shares its path with getThreads: this one narrows the result with thread_id, and the other
     * pages it with page.
     */
    @GET("/api/posts/threads/")
    Call<ThreadsResponse> getThread(@Header("Accept-Language") String lang, @Query("thread_id") long threadID);

    /**
     * Here page is a String, unlike the int page in getPosts; both reach the URL as query text.
     */
    @GET("/api/posts/threads/")
    Call<ThreadsResponse> getThreads(@Header("Accept-Language") String lang, @Query("page") String page);

    @Multipart
    @POST("/api/posts/thread/title/")
    Call<ChangeTitleResponse> changeChatTitle(@Header("Accept-Language") String lang
            , @PartMap Map<String, RequestBody> partMap);

    @Multipart
    @POST("/api/posts/thread/useradd/")
    Call<ThreadAddUserPostResponse> addUserToChat(@Header("Accept-Language") String lang
            , @PartMap Map<String, RequestBody> partMap);

    @POST("/api/posts/thread/useradd/")
    Call<ResponseBody> addUser();

    @POST("/api/posts/thread/delete/")
    Call<ResponseBody> deleteThread();

    @Multipart
    @POST("/api/posts/thread/delete/")
    Call<ThreadDeletePostResponse> deleteUserFromChat(@Header("Accept-Language")String lang
            , @PartMap Map<String, RequestBody> partMap);

    /**
     * Because there is no Response wrapper, a non-2xx reply makes the Single fail with an
     * HttpException instead of emitting a body.
     */
    @GET("/api/posts/messages/")
    Single<MessageListResponse> getPosts(@Header("Accept-Language") String lang, @Query("thread_id") long threadID
            , @Query("page") int page);

    /**
     * threadID is sent as its own part named thread, ahead of the parts built from the map.
     */
    @Multipart
    @POST("/api/posts/send/")
    Call<ResponseBody> sendMessage(@Header("Accept-Language") String lang, @Part("thread") long threadID
            , @PartMap Map<String, RequestBody> partMap);

    /**
     * Same endpoint and parts as sendMessage, plus one file part.
     */
    @Multipart
    @POST("/api/posts/send/")
    Call<ResponseBody> sendFile(@Header("Accept-Language") String lang, @Part("thread") long threadID
            , @PartMap Map<String, RequestBody> partMap, @Part MultipartBody.Part file);

    /**
     * Same send endpoint but with no separate thread part, and the reply is parsed into
     * NewThreadsResponse instead of being left raw.
     */
    @Multipart
    @POST("/api/posts/send/")
    Call<NewThreadsResponse> createThread(@Header("Accept-Language") String lang
            , @PartMap Map<String, RequestBody> partMap);

    @Multipart
    @POST("/api/posts/msg_change/")
    Call<ResponseBody> changeMessage(@Header("Accept-Language") String lang
            , @PartMap Map<String, RequestBody> partMap);

    /**
     * Sends a single part, message_id, instead of a PartMap.
     */
    @Multipart
    @POST("/api/posts/delete/")
    Call<ResponseBody> deleteMessage(@Header("Accept-Language") String lang
            , @Part("message_id") long messageId);

    @Multipart
    @POST("/api/posts/msg_private_reply/")
    Call<PrivateReplyResponse> privateReply(@Header("Accept-Language") String lang
            , @PartMap Map<String, RequestBody> partMap);

    /**
     * The reply is expected to be a JSON array, which Gson parses into the list directly.
     */
    @GET("/api/posts/msg_info/")
    Call<ArrayList<MessageDetails>> getMessageDetails(@Header("Accept-Language") String lang
            , @Query("message_id") long messageId);

    @GET("/api/posts/contacts/")
    Call<ContactsResponse> getContacts(@Header("Accept-Language") String lang);

    @Streaming
    @GET("media/posts/{pathFile}")
    Call<ResponseBody> downloadFile(@Path("pathFile") String pathFile);

    @GET("/api/posts/thread/settings/")
    Call<ArrayList<ThreadPermissions>> getThreadPermissions(@Header("Accept-Language") String lang
            , @Query("thread_id") long threadId);
}
