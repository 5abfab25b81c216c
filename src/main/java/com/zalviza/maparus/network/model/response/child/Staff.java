/*
 * Holds one staff member of a child, with names, contact details and two images, parsed by Gson
 * and stored by Realm as a row in the child's staff list.
 */
package com.zalviza.maparus.network.model.response.child;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A staff member who looks after a child.
 */
public class Staff extends RealmObject {
    /**
     * The id is not a primary key, so a staff member listed for two children is stored as two
     * rows, and updating one leaves the other as it was.
     */
    @SerializedName("id")
    private long id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    /**
     * photo and icon are two separate strings from the JSON; neither falls back to the other here.
     */
    @SerializedName("photo")
    private String photo;
    @SerializedName("icon")
    private String icon;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
