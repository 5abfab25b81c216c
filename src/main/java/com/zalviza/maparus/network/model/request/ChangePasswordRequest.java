/*
 * Gson body for the change-password call, which writes the email, pin and new password under the
 * keys email, pin and password.
 */
package com.zalviza.maparus.network.model.request;

import com.google.gson.annotations.SerializedName;

public class ChangePasswordRequest
{
    @SerializedName("email")
    private String mEmail;

    @SerializedName("pin")
    private String mPinCode;

    @SerializedName("password")
    private String mNewPassword;

    public ChangePasswordRequest(String email, String pinCode, String password) {
        this.mEmail = email;
        this.mPinCode = pinCode;
        this.mNewPassword = password;
    }

}
