/*
 * Gson reads thread_id from the private-reply response into a long, which stays 0 when the key is
 * absent.
 */
package com.zalviza.maparus.network.model.response;

import com.google.gson.annotations.SerializedName;

public class PrivateReplyResponse
{
    @SerializedName("thread_id")
    private long mThreadID;

    public long getThreadID()
    {
        return mThreadID;
    }

    public void setThreadID(long mThreadID)
    {
        this.mThreadID = mThreadID;
    }
}
