/*
 * Retrofit endpoints for children: one child by pk, the child list, and one child's skills for a
 * group parsed into a list of ProgressItem.
 */
package com.zalviza.maparus.network.api;

import com.zalviza.maparus.network.model.response.child.ChildListResponse;
import com.zalviza.maparus.network.model.response.progress.ProgressItem;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface ChildApi
{
    /**
     * The raw ResponseBody is left for the caller to parse and close.
     */
    @GET("/api/child/")
    Call<ResponseBody> getChild(@Query("pk") long childID);

    @GET("/api/child/list/")
    Call<ChildListResponse> getChildList(@Header("Accept-Language") String lang);

    @GET("/api/child/skills/")
    Call<List<ProgressItem>> getChildSkills(@Header("Accept-Language") String lang
            , @Query("pk") long childID, @Query("group") String group);
}
