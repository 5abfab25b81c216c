/*
 * Fetches one child's analysis report over the span given by days, a String query value, with
 * language picked through Accept-Language.
 */
package com.zalviza.maparus.network.api;

import com.zalviza.maparus.network.model.response.analysis.AnalysisReportResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface ReportsApi
{
    @GET("/api/reports/child/")
    Call<AnalysisReportResponse> get(@Header("Accept-Language") String lang, @Query("child_pk") long childID
            , @Query("days") String days);
}
