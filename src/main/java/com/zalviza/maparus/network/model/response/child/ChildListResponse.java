/*
 * Holds one page of the child list, with its count and the server's next and previous page
 * strings, parsed by Gson and stored by Realm with the children as linked rows.
 */
package com.zalviza.maparus.network.model.response.child;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The page of children that GET /api/child/list/ returns. Stored under id 1, which RealmHelper sets.
 */
public class ChildListResponse extends RealmObject {
    /**
     * Parsed as given; nothing here compares it with the size of children.
     */
    @SerializedName("count")
    private int count;
    /**
     * next and previous are kept as raw strings and never followed here, so only the fetched page
     * is stored.
     */
    @SerializedName("next")
    private String next;
    @SerializedName("previous")
    private String previous;
    /**
     * The JSON key is "results" while the field is children; only the annotation ties them
     * together.
     */
    @SerializedName("results")
    private RealmList<Child> children;
    /**
     * No JSON key fills this, so it is 0 after parsing until it is set.
     */
    @PrimaryKey
    private int id;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public String getPrevious() {
        return previous;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    public RealmList<Child> getChildren() {
        return children;
    }

    public void setChildren(RealmList<Child> children) {
        this.children = children;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
