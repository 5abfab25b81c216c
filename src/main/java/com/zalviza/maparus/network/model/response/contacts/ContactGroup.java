/*
 * Holds one contact group and its members, parsed by Gson and stored by Realm, with the members as
 * linked rows.
 */
package com.zalviza.maparus.network.model.response.contacts;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A named group of contacts.
 */
public class ContactGroup extends RealmObject {
    @SerializedName("name")
    private String name;
    /**
     * A member can appear in several groups, each time as its own row, since the member type has
     * no primary key.
     */
    @SerializedName("member_contact_groups")
    private RealmList<MemberContactGroup> memberContactGroups;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RealmList<MemberContactGroup> getMemberContactGroups() {
        return memberContactGroups;
    }

    public void setMemberContactGroups(RealmList<MemberContactGroup> memberContactGroups) {
        this.memberContactGroups = memberContactGroups;
    }
}
