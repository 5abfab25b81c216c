/*
 * Holds one competence of an analysis report, parsed by Gson and stored by Realm, with its
 * positive and negative notes as linked lists of rows. Unlike the notes, its key comes straight
 * from the JSON "id".
 */
package com.zalviza.maparus.network.model.response.analysis;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One competence of the report, with its positive and negative notes.
 */
public class AnalysisCompetence extends RealmObject {
    /**
     * The server id is the primary key, so the same id arriving in two reports cannot become two
     * separate stored rows.
     */
    @PrimaryKey
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("percentage")
    private int percentage;
    /**
     * Gson fills the field directly, so the accessor names isExtendedSkills and setExtendedSkills
     * play no part in parsing. Renaming the field keeps parsing working as long as the annotation
     * still reads "is_extended_skills".
     */
    @SerializedName("is_extended_skills")
    private boolean isExtendedSkills;
    @SerializedName("max_skill_rate")
    private int maxSkillRate;
    /**
     * Notes are split into two lists by sign rather than kept in one list with a flag, so code
     * that reads all notes must walk both.
     */
    @SerializedName("positives")
    private RealmList<AnalysisPositive> positives;
    @SerializedName("negatives")
    private RealmList<AnalysisNegative> negatives;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public boolean isExtendedSkills() {
        return isExtendedSkills;
    }

    public void setExtendedSkills(boolean isExtendedSkills) {
        this.isExtendedSkills = isExtendedSkills;
    }

    public int getMaxSkillRate() {
        return maxSkillRate;
    }

    public void setMaxSkillRate(int maxSkillRate) {
        this.maxSkillRate = maxSkillRate;
    }

    public RealmList<AnalysisPositive> getPositives() {
        return positives;
    }

    public void setPositives(RealmList<AnalysisPositive> positives) {
        this.positives = positives;
    }

    public RealmList<AnalysisNegative> getNegatives() {
        return negatives;
    }

    public void setNegatives(RealmList<AnalysisNegative> negatives) {
        this.negatives = negatives;
    }
}
