/*
 * Holds one contact as Gson parses it and Realm stores it, with the children's names as a list of
 * RealmString rows. MemberContactGroupWrapper copies are built from it.
 */
package com.zalviza.maparus.network.model.response.contacts;

import com.google.gson.annotations.SerializedName;
import com.zalviza.maparus.network.model.response.threads.RealmString;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A contact; children holds the names of the contact's children.
 */
public class MemberContactGroup extends RealmObject {
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("photo")
    private String photo;
    /**
     * Not a primary key, so a contact in several groups is stored once per group.
     * MemberContactGroupWrapper compares by this id to treat those rows as one contact.
     */
    @SerializedName("id")
    private long id;
    /**
     * The wrapper keeps a reference to this same list rather than a copy, so for a managed object
     * it still reads the stored rows.
     */
    @SerializedName("children")
    private RealmList<RealmString> children;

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
}
