/*
 * Declares the Retrofit endpoints for the user's account: reading and updating the profile,
 * signing in for a Token, signing up with an icon file, requesting a pin, changing the password
 * and logging out. Each method only builds a Call, and nothing is sent until the caller executes
 * or enqueues it. The change-password body carries a pin together with the email, and takePinCode
 * is the only method here that sends an email to the pin endpoint.
 */
package com.zalviza.maparus.network.api;

import com.zalviza.maparus.database.model.Account;
import com.zalviza.maparus.database.model.Token;
import com.zalviza.maparus.network.model.request.ChangePasswordRequest;
import com.zalviza.maparus.network.model.request.Logout;
import com.zalviza.maparus.network.model.request.SignInRequest;
import com.zalviza.maparus.network.model.request.TakePinRequest;
import com.zalviza.maparus.network.model.response.SignUpResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface AccountApi
{
    @GET("/api/account/")
    Call<Account> get(@Header("Accept-Language") String lang);

    @Multipart
    @PUT("/api/account/")
    Call<Account> update(@PartMap Map<String, RequestBody> partMap);

    /**
     * Same endpoint as the map-only update, with one file part sent next to the text parts.
     */
    @Multipart
    @PUT("/api/account/")
    Call<Account> update(@PartMap Map<String, RequestBody> partMap
            , @Part MultipartBody.Part file);

    @POST("/api/account/token/")
    Call<Token> signIn(@Body SignInRequest requestBody);

    /**
     * Each PartMap key becomes the name of a text part, so callers must use the field names the
     * server reads.
     */
    @Multipart
    @POST("/api/account/create/")
    Call<SignUpResponse> signUp(@PartMap Map<String, RequestBody> partMap
            , @Part MultipartBody.Part iconFile);

    @PUT("/api/account/change_password/")
    Call<ResponseBody> changePassword(@Body ChangePasswordRequest changePasswordRequest);

    @POST("/api/account/pin/")
    Call<ResponseBody> takePinCode(@Body TakePinRequest takePinRequest);

    /**
     * Retrofit leaves a null query value out, so a null token sends no pnt parameter.
     */
    @GET("/api/account/logout/")
    Call<Logout> logout(@Query("pnt") String gsmToken);
}
