/*
 * Realm record of the signed-in user, filled from JSON by Gson through the SerializedName keys.
 * The JSON key "photo" is read into urlImage. The id is the primary key, so the store holds at
 * most one Account per id.
 */
package com.zalviza.maparus.database.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The signed-in user, as GET and PUT /api/account/ return it. Stored under its id.
 */
public class Account extends RealmObject {
    /**
     * The primary key must be unique among stored Account objects.
     */
    @PrimaryKey
    @SerializedName("id")
    private long id;
    @SerializedName("email")
    private String email;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("phone")
    private String phone;
    /**
     * Role and language are kept as plain strings, with no checking in this class.
     */
    @SerializedName("role")
    private String role;
    @SerializedName("language")
    private String language;
    @SerializedName("photo")
    private String urlImage;

    public long getId() {
        return id;
    }

    /**
     * Realm does not allow the primary key of an object already stored to change, so this suits
     * only unmanaged copies.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }
}
