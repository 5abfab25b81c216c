/*
 * Gson target for a response carrying the key thread_id as a long and details as a string, exposed
 * read-only.
 */
package com.zalviza.maparus.network.model.response.new_htread;

import com.google.gson.annotations.SerializedName;

public class NewThreadsResponse {

    @SerializedName("thread_id")
    private long mThreadID;

    @SerializedName("details")
    private String mDetails;

    public long getThreadID() {
        return mThreadID;
    }

    public String getDetails() {
        return mDetails;
    }
}
