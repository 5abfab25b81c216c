/*
 * Describes one participant of a thread as Gson reads it and Realm stores it inside a ThreadItem's
 * member list. ThreadItem.getActiveMembersCount counts a member only when the active flag is true.
 * Children arrive as a RealmList of RealmString wrappers, one per string.
 */
package com.zalviza.maparus.network.model.response.threads;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A member of a thread; active is false once the member left it.
 */
public class MemberChat extends RealmObject {
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    /**
     * This is a primitive boolean, so a member whose JSON lacks the key reads as inactive and
     * drops out of the active count.
     */
    @SerializedName("active")
    private boolean active;
    @SerializedName("photo")
    private String photo;
    @SerializedName("id")
    private long id;
    /**
     * The list stays null when the JSON has no children key.
     */
    @SerializedName("children")
    private RealmList<RealmString> children;
    @SerializedName("phone")
    private String phone;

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

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public RealmList<RealmString> getChildren() {
        return children;
    }

    public void setChildren(RealmList<RealmString> children) {
        this.children = children;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
