/*
 * Holds the averages and competence list of one analysis report, parsed by Gson and stored by
 * Realm, with each competence and its notes kept as linked rows. The key field carries no JSON
 * value and is filled in before storing.
 */
package com.zalviza.maparus.network.model.response.analysis;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A child's report over a period. Cached under primaryKey, the period's days, which RealmHelper sets.
 */
public class AnalysisReportResponse extends RealmObject {
    /**
     * Because the key is a day count alone, two reports over periods of the same length map to the
     * same key. For example, 7-day reports for two different children both get key 7.
     */
    @PrimaryKey
    private int primaryKey;
    @SerializedName("sleep_avg")
    private int sleepAvg;
    @SerializedName("food_avg")
    private int foodAvg;
    /**
     * The JSON key is "outdoors_avg" while the field and its accessors spell OutDoors. Only the
     * annotation ties them together, so it must stay if the field is renamed.
     */
    @SerializedName("outdoors_avg")
    private int outDoorsAvg;
    @SerializedName("competencies")
    private RealmList<AnalysisCompetence> competencies;

    public int getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(int primaryKey) {
        this.primaryKey = primaryKey;
    }

    public int getSleepAvg() {
        return sleepAvg;
    }

    public void setSleepAvg(int sleepAvg) {
        this.sleepAvg = sleepAvg;
    }

    public int getFoodAvg() {
        return foodAvg;
    }

    public void setFoodAvg(int foodAvg) {
        this.foodAvg = foodAvg;
    }

    public int getOutDoorsAvg() {
        return outDoorsAvg;
    }

    public void setOutDoorsAvg(int outDoorsAvg) {
        this.outDoorsAvg = outDoorsAvg;
    }

    public RealmList<AnalysisCompetence> getCompetencies() {
        return competencies;
    }

    public void setCompetencies(RealmList<AnalysisCompetence> competencies) {
        this.competencies = competencies;
    }
}
