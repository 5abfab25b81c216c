/*
 * Gson reads thread_id into an int here, not a long as in the other thread-id responses.
 */
package com.zalviza.maparus.network.model.response;

import com.google.gson.annotations.SerializedName;

public class ThreadDeletePostResponse
{
    @SerializedName("thread_id")
    private int threadID;

    public int getThreadID() {
        return threadID;
    }

    public void setThreadID(int threadID) {
        this.threadID = threadID;
    }
}
