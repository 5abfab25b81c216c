/*
 * Holds one positive note, its name, count and rate, parsed by Gson and stored by Realm as a row
 * linked from a competence's positives list. It mirrors the negative note and adds the rate.
 */
package com.zalviza.maparus.network.model.response.analysis;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A positive note of a competence. primaryKey is set by RealmHelper before storing.
 */
public class AnalysisPositive extends RealmObject {
    /**
     * Null after parsing, since no JSON key fills it. As the primary key, it must be unique among
     * all stored positive notes.
     */
    @PrimaryKey
    private String primaryKey;
    @SerializedName("name")
    private String name;
    @SerializedName("count")
    private int count;
    /**
     * rate and count are ints, so keys missing from the JSON read as 0.
     */
    @SerializedName("rate")
    private int rate;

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

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
