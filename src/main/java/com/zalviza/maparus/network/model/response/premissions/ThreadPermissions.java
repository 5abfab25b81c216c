/*
 * Gson target holding permission flags for a thread (write, view contacts, and reading replies
 * from admins, parents, creator and educators) plus a role string and two int values. Each flag
 * maps to one JSON key and the class holds no logic, so callers decide behaviour by reading the
 * is-getters.
 */
package com.zalviza.maparus.network.model.response.premissions;

import com.google.gson.annotations.SerializedName;

public class ThreadPermissions {

    /**
     * Gson builds this class through its implicit no-argument constructor, so any flag whose key
     * is absent stays false.
     */
    @SerializedName("allow_write")
    private boolean allowWrite;

    @SerializedName("allow_read_admin_replies")
    private boolean allowReadAdminReplies;

    /**
     * role is an unchecked string and stays null when its key is absent.
     */
    @SerializedName("role")
    private String role;

    @SerializedName("allow_view_contacts")
    private boolean allowViewContacts;

    @SerializedName("allow_read_parents_replies")
    private boolean allowReadParentsReplies;

    @SerializedName("allow_read_creator_replies")
    private boolean allowReadCreatorReplies;

    /**
     * id and thread stay 0 when their keys are absent, which cannot be told apart from a real 0.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("thread")
    private int thread;

    @SerializedName("allow_read_educators_replies")
    private boolean allowReadEducatorsReplies;

    /**
     * Setters only change this local object after parsing; nothing here sends changes anywhere.
     */
    public void setAllowWrite(boolean allowWrite) {
        this.allowWrite = allowWrite;
    }

    public boolean isAllowWrite() {
        return allowWrite;
    }

    public void setAllowReadAdminReplies(boolean allowReadAdminReplies) {
        this.allowReadAdminReplies = allowReadAdminReplies;
    }

    public boolean isAllowReadAdminReplies() {
        return allowReadAdminReplies;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRole() {
        return role;
    }

    public void setAllowViewContacts(boolean allowViewContacts) {
        this.allowViewContacts = allowViewContacts;
    }

    public boolean isAllowViewContacts() {
        return allowViewContacts;
    }

    public void setAllowReadParentsReplies(boolean allowReadParentsReplies) {
        this.allowReadParentsReplies = allowReadParentsReplies;
    }

    public boolean isAllowReadParentsReplies() {
        return allowReadParentsReplies;
    }

    public void setAllowReadCreatorReplies(boolean allowReadCreatorReplies) {
        this.allowReadCreatorReplies = allowReadCreatorReplies;
    }

    public boolean isAllowReadCreatorReplies() {
        return allowReadCreatorReplies;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setThread(int thread) {
        this.thread = thread;
    }

    public int getThread() {
        return thread;
    }

    public void setAllowReadEducatorsReplies(boolean allowReadEducatorsReplies) {
        this.allowReadEducatorsReplies = allowReadEducatorsReplies;
    }

    public boolean isAllowReadEducatorsReplies() {
        return allowReadEducatorsReplies;
    }
}
