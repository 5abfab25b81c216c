/*
 * Gson reads thread_id from the title-change reply into a long, which stays 0 if the key is
 * missing.
 */
package com.zalviza.maparus.network.model.response;

import com.google.gson.annotations.SerializedName;

public class ChangeTitleResponse
{
    @SerializedName("thread_id")
    private long mThreadID;

    public long getmThreadID() {
        return mThreadID;
    }

    public void setmThreadID(long mThreadID) {
        this.mThreadID = mThreadID;
    }

}
