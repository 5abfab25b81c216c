/*
 * Media record that Gson fills from JSON and Realm can store, implementing PhotoItem through plain
 * accessor pairs. Each key maps to one field with no checks or derivation, so any string or the
 * date stays null when its key is absent.
 */
package com.zalviza.maparus.network.model.response.photo;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.util.Date;

public class PhotoActivity extends RealmObject implements PhotoItem {
    @SerializedName("photo")
    private String photo;
    @SerializedName("photo_small")
    private String photoSmall;
    @SerializedName("photo_medium")
    private String photoMedium;
    @SerializedName("video_360p")
    private String video360p;
    @SerializedName("date")
    private Date date;
    @SerializedName("comment")
    private String comment;
    /**
     * type is a free string; nothing here limits its values, so callers must handle null and
     * unknown ones.
     */
    @SerializedName("type")
    private String type;

    public String getPhoto() {
        return photo;
    }

    /**
     * On a Realm-managed instance every setter must run inside a write transaction, otherwise
     * Realm throws.
     */
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhotoSmall() {
        return photoSmall;
    }

    public void setPhotoSmall(String photoSmall) {
        this.photoSmall = photoSmall;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getPhotoMedium() {
        return photoMedium;
    }

    public void setPhotoMedium(String photoMedium) {
        this.photoMedium = photoMedium;
    }

    public String getVideo360p() {
        return video360p;
    }

    public void setVideo360p(String video360p) {
        this.video360p = video360p;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
