/*
 * Holds one recipient's read state for a message, as Gson fills it from the JSON keys named in the
 * annotations. The timestamp stays a plain string and nothing here parses it.
 */
package com.zalviza.maparus.network.model.response.message;

import com.google.gson.annotations.SerializedName;

/**
 * Who got a message and when it was read; status "new" means unread.
 */
public class MessageDetails {
    @SerializedName("user_name")
    private String userName;
    /**
     * Gson sets only the keys it finds, so a reply without status leaves this null rather than
     * "new".
     */
    @SerializedName("status")
    private String status;
    @SerializedName("updated_at")
    private String updatedAt;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
