/*
 * Holds a child's profile as Gson parses it and Realm stores it: names, photo, address, birth date
 * and group, plus a list of staff and one kindergarten, both kept as linked rows. The same type
 * sits inside the child list and inside the selected-child record.
 */
package com.zalviza.maparus.network.model.response.child;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A child of the signed-in parent. birthDay is a "yyyy-MM-dd" string.
 */
public class Child extends RealmObject {
    /**
     * The server id is the primary key, so one id names at most one stored Child row, whether it
     * arrived through the list or as the selected child.
     */
    @PrimaryKey
    @SerializedName("id")
    private long id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    /**
     * Kept as the string the server sends; nothing here loads or checks it.
     */
    @SerializedName("photo")
    private String photo;
    @SerializedName("additional")
    private String additional;
    @SerializedName("address")
    private String address;
    /**
     * Stored as text, so readers must parse ages or dates from it. A value not in that pattern is
     * kept as it is.
     */
    @SerializedName("birth_day")
    private String birthDay;
    @SerializedName("staff")
    private RealmList<Staff> staff;
    /**
     * A single link, not a list, so it is null when the JSON has no "kindergarden" object. The
     * key's spelling must match the server's.
     */
    @SerializedName("kindergarden")
    private Kindergarden kindergarden;
    /**
     * gardenGroup and gardenGroupName are separate JSON keys stored side by side; neither is
     * derived from the other here.
     */
    @SerializedName("garden_group")
    private String gardenGroup;
    @SerializedName("garden_group_name")
    private String gardenGroupName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getAdditional() {
        return additional;
    }

    public void setAdditional(String additional) {
        this.additional = additional;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public RealmList<Staff> getStaff() {
        return staff;
    }

    public void setStaff(RealmList<Staff> staff) {
        this.staff = staff;
    }

    public Kindergarden getKindergarden() {
        return kindergarden;
    }

    public void setKindergarden(Kindergarden kindergarden) {
        this.kindergarden = kindergarden;
    }

    public String getGardenGroup() {
        return gardenGroup;
    }

    public void setGardenGroup(String gardenGroup) {
        this.gardenGroup = gardenGroup;
    }

    public String getGardenGroupName() {
        return gardenGroupName;
    }

    public void setGardenGroupName(String gardenGroupName) {
        this.gardenGroupName = gardenGroupName;
    }
}
