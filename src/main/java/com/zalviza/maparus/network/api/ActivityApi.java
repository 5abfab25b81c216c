/*
 * Retrofit endpoints that fetch one child's activity for a given date. The day summary is parsed
 * into ActivityDayResponse, while competence and food come back as a raw ResponseBody that the
 * caller must read and close.
 */
package com.zalviza.maparus.network.api;

import com.zalviza.maparus.network.model.response.acitvity.ActivityDayResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface ActivityApi
{
    @GET("/api/activity/day")
    Call<ActivityDayResponse> getActivityDay(@Header("Accept-Language") String lang
            , @Query("child_pk") long childID, @Query("date") String date);

    @GET("/api/activity/competence")
    Call<ResponseBody> getActivityCompetence(@Query("child_pk") long childID
            , @Query("date") String date);

    @GET("/api/activity/food")
    Call<ResponseBody> getActivityFood(@Query("child_pk") long childID
            , @Query("date") String date);
}
