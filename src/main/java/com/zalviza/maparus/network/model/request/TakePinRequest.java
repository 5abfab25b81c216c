/*
 * Gson body for the pin request that carries only the email, under key email.
 */
package com.zalviza.maparus.network.model.request;

import com.google.gson.annotations.SerializedName;

public class TakePinRequest
{
    @SerializedName("email")
    private String mEmail;

    public TakePinRequest(String email) {
        this.mEmail = email;
    }

}
