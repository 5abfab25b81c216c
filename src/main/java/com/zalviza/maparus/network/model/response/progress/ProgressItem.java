/*
 * Gson-mapped progress entry with a name, a group key and its display text, an age value and its
 * display text, whether it is had and when, and rating data. Every field has plain accessors and
 * no logic, so ProgressItemWrapper and its callers read values exactly as sent.
 */
package com.zalviza.maparus.network.model.response.progress;

import com.google.gson.annotations.SerializedName;

public class ProgressItem {
    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("group")
    private String group;
    @SerializedName("group_display")
    private String groupDisplay;
    /**
     * age and age_display are separate keys; nothing here derives one from the other, so they can
     * disagree.
     */
    @SerializedName("age")
    private int age;
    @SerializedName("has")
    private boolean has;
    /**
     * has_date is kept as raw text and never parsed here, so any date handling falls to callers.
     */
    @SerializedName("has_date")
    private String hasDate;
    @SerializedName("age_display")
    private String ageDisplay;
    /**
     * The field is named isCurrent, so its accessors are isCurrent() and setCurrent(); the
     * is_current key still maps through the annotation.
     */
    @SerializedName("is_current")
    private boolean isCurrent;
    /**
     * rate and last_rate stay 0 when absent, so 0 alone does not show whether a rating exists;
     * skill_rated is a separate flag.
     */
    @SerializedName("rate")
    private int rate;
    @SerializedName("last_rate")
    private int lastRate;
    @SerializedName("skill_rated")
    private boolean skillRated;


    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    public String getGroupDisplay() {
        return groupDisplay;
    }

    public int getAge() {
        return age;
    }

    public boolean isHas() {
        return has;
    }

    public String getAgeDisplay() {
        return ageDisplay;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setGroupDisplay(String groupDisplay) {
        this.groupDisplay = groupDisplay;
    }

    public void setAgeDisplay(String ageDisplay) {
        this.ageDisplay = ageDisplay;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setHas(boolean has) {
        this.has = has;
    }

    public String getHasDate() {
        return hasDate;
    }

    public void setHasDate(String hasDate) {
        this.hasDate = hasDate;
    }

    public int getLastRate() {
        return lastRate;
    }

    public void setLastRate(int lastRate) {
        this.lastRate = lastRate;
    }

    public boolean isSkillRated() {
        return skillRated;
    }

    public void setSkillRated(boolean skillRated) {
        this.skillRated = skillRated;
    }
}
