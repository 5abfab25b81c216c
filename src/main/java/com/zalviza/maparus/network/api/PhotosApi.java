/*
 * Pages through a child's photos as an RxJava Single. Wrapping the body in Response lets callers
 * read the status and headers, and non-2xx replies arrive as values rather than as errors.
 */
package com.zalviza.maparus.network.api;

import com.zalviza.maparus.network.model.response.gallery.PhotoListResponse;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface PhotosApi
{
    @GET("/api/photos/child/")
    Single<Response<PhotoListResponse>> getPhotosChild(@Header("Accept-Language") String lang
            , @Query("child_pk") long childID, @Query("page") int page);
}
