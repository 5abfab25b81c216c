/*
 * Holds one negative note, its name and count, parsed by Gson and stored by Realm as a row linked
 * from a competence's negatives list.
 */
package com.zalviza.maparus.network.model.response.analysis;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A negative note of a competence. primaryKey is set by RealmHelper before storing.
 */
public class AnalysisNegative extends RealmObject {
    /**
     * No JSON key fills this, so Gson leaves it null. As the primary key, it must be unique among
     * stored negative notes, even across competences and reports.
     */
    @PrimaryKey
    private String primaryKey;
    @SerializedName("name")
    private String name;
    /**
     * Parsed as an int, so a missing "count" reads as 0.
     */
    @SerializedName("count")
    private int count;

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
