/*
 * Holds the full contact group list as one Realm row under a fixed key, so only one cached set
 * exists at a time.
 */
package com.zalviza.maparus.network.model.response.contacts;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The contact groups that GET /api/posts/contacts/ returns. Stored under id 1, which ContactGroupModel sets.
 */
public class ContactsResponse extends RealmObject {
    /**
     * No JSON key fills this, so it is 0 after parsing until it is set.
     */
    @PrimaryKey
    private long id;
    /**
     * The JSON key is the singular "group", though it holds every group.
     */
    @SerializedName("group")
    private RealmList<ContactGroup> group;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public RealmList<ContactGroup> getGroup() {
        return group;
    }

    public void setGroup(RealmList<ContactGroup> group) {
        this.group = group;
    }
}
