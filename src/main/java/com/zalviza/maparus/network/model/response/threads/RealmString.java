package com.zalviza.maparus.network.model.response.threads;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * One string of a stored list; RealmHelper.RealmStringDeserializer makes them from JSON string
 * arrays.
 */
public class RealmString extends RealmObject {
    @SerializedName("value")
    private String value;

    public RealmString() {
    }

    public RealmString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
