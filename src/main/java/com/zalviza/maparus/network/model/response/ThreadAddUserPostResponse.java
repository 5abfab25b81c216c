package com.zalviza.maparus.network.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to adding a user to a thread.
 */
public class ThreadAddUserPostResponse {
    @SerializedName("thread_id")
    private long threadID;

    public long getThreadID() {
        return threadID;
    }

    public void setThreadID(long threadID) {
        this.threadID = threadID;
    }
}
