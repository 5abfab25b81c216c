/*
 * Keeps a page of threads and its next link as one Realm record with a primary key.
 */
package com.zalviza.maparus.network.model.response.threads;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A page of threads from GET /api/posts/threads/. Stored under id 1, which ChatModel sets.
 */
public class ThreadsResponse extends RealmObject {
    @PrimaryKey
    private long id;
    @SerializedName("next")
    private String next;
    /**
     * The JSON key is results, while the field and its accessors say threads.
     */
    @SerializedName("results")
    private RealmList<ThreadItem> threads;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public RealmList<ThreadItem> getThreads() {
        return threads;
    }

    public void setThreads(RealmList<ThreadItem> threads) {
        this.threads = threads;
    }
}
