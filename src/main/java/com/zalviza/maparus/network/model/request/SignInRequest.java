/*
 * Gson body for sign-in that carries the credentials, a new and an old token, the app type and the
 * version, each written under its SerializedName key.
 */
package com.zalviza.maparus.network.model.request;

import com.google.gson.annotations.SerializedName;

public class SignInRequest
{
    /**
     * Holds 2 on every instance, because the constructor never sets it.
     */
    @SerializedName("platform")
    private int platform = 2;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("password")
    private String mPassword;

    /**
     * pntnew and pntold let one request carry both the new token and the old one.
     */
    @SerializedName("pntnew")
    private String gsmToken;

    @SerializedName("pntold")
    private String gsmTokenOld;

    @SerializedName("app_type")
    private String appType;

    @SerializedName("version")
    private String version;

    public SignInRequest(String email, String password, String gsmToken, String gsmTokenOld, String appType, String version)
    {
        this.mEmail = email;
        this.mPassword = password;
        this.gsmToken = gsmToken;
        this.gsmTokenOld = gsmTokenOld;
        this.appType = appType;
        this.version = version;
    }

}
