package com.zalviza.maparus.network.model.response.acitvity;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * One competence noted on the day. type_id is "POSITIVE" or "NEGATIVE"; queries name the field.
 */
public class Competencies extends RealmObject {
    @SerializedName("type_id")
    private String type_id;
    @SerializedName("name")
    private String name;

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
