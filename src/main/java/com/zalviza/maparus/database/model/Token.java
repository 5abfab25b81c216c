package com.zalviza.maparus.database.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The API token that POST /api/account/token/ returns for a sign-in. Stored under its value.
 */
public class Token extends RealmObject {
    @PrimaryKey
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
