package com.zalviza.maparus.network.model.response.contacts;

import com.zalviza.maparus.network.model.response.threads.RealmString;

import java.util.List;

/**
 * A detached copy of a contact for the pickers. Two wrappers of the same id are equal, so a
 * contact listed in several groups is found and removed in each.
 */
public class MemberContactGroupWrapper {
    private long id;
    private String firstName;
    private String lastName;
    private String photo;
    private List<RealmString> children;

    public MemberContactGroupWrapper(MemberContactGroup member) {
        this.id = member.getId();
        this.firstName = member.getFirstName();
        this.lastName = member.getLastName();
        this.photo = member.getPhoto();
        this.children = member.getChildren();
    }

    public long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoto() {
        return photo;
    }

    public List<RealmString> getChildren() {
        return children;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MemberContactGroupWrapper && ((MemberContactGroupWrapper) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
