/*
 * Holds one day of a child's record as both a Gson target and a Realm row: the JSON keys named in
 * the annotations fill the fields, and the three lists link to photo, dish and competence rows
 * stored with it. The key field has no JSON value, so a parsed object is ready to store only once
 * it is set.
 */
package com.zalviza.maparus.network.model.response.acitvity;

import com.google.gson.annotations.SerializedName;
import com.zalviza.maparus.network.model.response.photo.PhotoActivity;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One child's day report. Cached under primaryKey, "<yyyy-MM-dd>_<child id>", which RealmHelper sets.
 */
public class ActivityDayResponse extends RealmObject {
    /**
     * Gson leaves this null unless the JSON has a key of that name. As the primary key, it lets
     * each date and child pair name at most one stored row.
     */
    @PrimaryKey
    private String primaryKey;
    /**
     * food, outdoors and sleep are ints, so a key missing from the JSON reads as 0 and cannot be
     * told apart from a real zero.
     */
    @SerializedName("food")
    private int food;
    @SerializedName("outdoors")
    private int outdoors;
    @SerializedName("sleep")
    private int sleep;
    @SerializedName("theme")
    private String theme;
    @SerializedName("comment")
    private String comment;
    /**
     * Once the object is managed by Realm, these lists are live views of stored rows, so adding to
     * or clearing them must happen inside a write transaction.
     */
    @SerializedName("photos")
    private RealmList<PhotoActivity> photos;
    @SerializedName("food_activity")
    private RealmList<FoodActivity> foodActivity;
    @SerializedName("competencies")
    private RealmList<Competencies> competencies;

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public int getFood() {
        return food;
    }

    public void setFood(int food) {
        this.food = food;
    }

    public int getOutdoors() {
        return outdoors;
    }

    public void setOutdoors(int outdoors) {
        this.outdoors = outdoors;
    }

    public int getSleep() {
        return sleep;
    }

    public void setSleep(int sleep) {
        this.sleep = sleep;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public RealmList<PhotoActivity> getPhotos() {
        return photos;
    }

    public void setPhotos(RealmList<PhotoActivity> photos) {
        this.photos = photos;
    }

    public RealmList<FoodActivity> getFoodActivity() {
        return foodActivity;
    }

    public void setFoodActivity(RealmList<FoodActivity> foodActivity) {
        this.foodActivity = foodActivity;
    }

    public RealmList<Competencies> getCompetencies() {
        return competencies;
    }

    public void setCompetencies(RealmList<Competencies> competencies) {
        this.competencies = competencies;
    }
}
