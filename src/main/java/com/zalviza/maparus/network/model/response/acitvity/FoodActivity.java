/*
 * Holds one dish record of a day report, parsed by Gson and stored by Realm as a row linked from
 * the day's list. It has no primary key, so each stored copy is its own row.
 */
package com.zalviza.maparus.network.model.response.acitvity;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * One dish of the day: how much of it was eaten, in percent.
 */
public class FoodActivity extends RealmObject {
    @SerializedName("type_name")
    private String type_name;
    /**
     * An int, so a missing "percent" key reads as 0, the same as a dish not eaten at all.
     */
    @SerializedName("percent")
    private int percent;
    @SerializedName("comment")
    private String comment;

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
