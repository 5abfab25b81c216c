/*
 * Maps one chat thread from JSON and stores it in Realm under its id, with its members as
 * MemberChat records and its unread count. getActiveMembersCount is not a stored field: it walks
 * the member list on every call, so it follows later changes to members' active flags.
 */
package com.zalviza.maparus.network.model.response.threads;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A chat thread. Queries name the fields id, updateAt (sort) and newMsgCount (sum). The id and
 * the active members count are long, as they travel as extras read with getLongExtra.
 */
public class ThreadItem extends RealmObject {
    /**
     * As the primary key, id is unique among stored threads. Writing another thread with a stored
     * id either replaces that record or fails, depending on which Realm call does the write.
     */
    @PrimaryKey
    @SerializedName("id")
    private long id;
    @SerializedName("title")
    private String title;
    @SerializedName("sub_title")
    private String subTitle;
    @SerializedName("creator_id")
    private long creatorId;
    @SerializedName("member_chats")
    private RealmList<MemberChat> memberChats;
    /**
     * This is kept as the server's string, so sorting on it orders text; the order matches time
     * only when every value has the same fixed-width format.
     */
    @SerializedName("update_at")
    private String updateAt;
    @SerializedName("new_msg_count")
    private int newMsgCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public RealmList<MemberChat> getMemberChats() {
        return memberChats;
    }

    public void setMemberChats(RealmList<MemberChat> memberChats) {
        this.memberChats = memberChats;
    }

    /**
     * The members who have not left the thread.
     */
    public long getActiveMembersCount() {
        // Counts afresh on each call. Members flagged true, false, true give 2; a list that was
        // never set gives 0.
        long count = 0;
        // The list stays null when the JSON lacks member_chats, hence the guard before the loop.
        if (memberChats != null) {
            for (MemberChat member : memberChats) {
                if (member.isActive()) count++;
            }
        }
        return count;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public int getNewMsgCount() {
        return newMsgCount;
    }

    public void setNewMsgCount(int newMsgCount) {
        this.newMsgCount = newMsgCount;
    }
}
