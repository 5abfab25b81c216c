/*
 * Maps a chat message from JSON with Gson and persists it through Realm, because it is a
 * RealmObject. Forwarded messages nest as further MessageResponse records in a RealmList, so one
 * message can carry a chain of stored messages. A reply points to its parent by id and carries the
 * parent's text with it. Status and is_selected come from the same JSON as the content.
 */
package com.zalviza.maparus.network.model.response.message;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A chat message. Dates are kept as the server's strings.
 */
public class MessageResponse extends RealmObject {
    @SerializedName("id")
    private long id;
    @SerializedName("body")
    private String body;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("updated_at")
    private String updatedAt;
    /**
     * Holds the sender's numeric id; the name and photo to show come separately in senderName and
     * senderPhoto.
     */
    @SerializedName("sender")
    private long sender;
    /**
     * Each entry is itself a MessageResponse, so a forwarded message may hold forwards of its own;
     * the list stays null when the key is absent.
     */
    @SerializedName("forwarded_messages")
    private RealmList<MessageResponse> forwardedMessages;
    @SerializedName("sender_photo")
    private String senderPhoto;
    @SerializedName("sender_name")
    private String senderName;
    /**
     * This is a primitive, and Gson skips a JSON null for primitives, so a missing or null
     * parent_id reads as 0.
     */
    @SerializedName("parent_id")
    private long parentId;
    @SerializedName("parent_message_text")
    private String parentMessageText;
    @SerializedName("attachment")
    private String attachment;
    @SerializedName("changed")
    private boolean changed;
    @SerializedName("status")
    private String status;
    /**
     * The flag is read from JSON like the other fields. On a managed instance, setSelected writes
     * into the stored record and so needs a Realm transaction.
     */
    @SerializedName("is_selected")
    private boolean isSelected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getSender() {
        return sender;
    }

    public void setSender(long sender) {
        this.sender = sender;
    }

    public RealmList<MessageResponse> getForwardedMessages() {
        return forwardedMessages;
    }

    public void setForwardedMessages(RealmList<MessageResponse> forwardedMessages) {
        this.forwardedMessages = forwardedMessages;
    }

    public String getSenderPhoto() {
        return senderPhoto;
    }

    public void setSenderPhoto(String senderPhoto) {
        this.senderPhoto = senderPhoto;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getParentMessageText() {
        return parentMessageText;
    }

    public void setParentMessageText(String parentMessageText) {
        this.parentMessageText = parentMessageText;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The parameter shares the field's name, hence this.isSelected.
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
