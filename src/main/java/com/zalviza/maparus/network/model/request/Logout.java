/*
 * Gson model holding one token under key pnt, set only through the constructor.
 */
package com.zalviza.maparus.network.model.request;

import com.google.gson.annotations.SerializedName;

public class Logout {

    @SerializedName("pnt")
    private String gsmToken;

    public Logout(String gsmToken) {
        this.gsmToken = gsmToken;
    }
}
