/*
 * Holds a child's kindergarten details, parsed by Gson and stored by Realm as a row linked from
 * the child. With no primary key, each stored child gets its own copy.
 */
package com.zalviza.maparus.network.model.response.child;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * The kindergarten of a child. type "private" counts ages in years.
 */
public class Kindergarden extends RealmObject {
    /**
     * Compared against the string "private" exactly, so any other spelling or case does not count
     * as private.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("email")
    private String email;
    @SerializedName("name")
    private String name;
    @SerializedName("phone")
    private String phone;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
