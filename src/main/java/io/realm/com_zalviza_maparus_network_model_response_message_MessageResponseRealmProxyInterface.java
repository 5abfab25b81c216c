/*
 * Declares Realm accessors for a chat message. It holds long ids for the message, its sender and
 * its parent, string text and timestamps, sender details, an attachment and a status, plus two
 * boolean flags. It also holds a list of forwarded messages of its own type, so messages can nest
 * inside one another.
 */
package io.realm;

import com.zalviza.maparus.network.model.response.message.MessageResponse;

public interface com_zalviza_maparus_network_model_response_message_MessageResponseRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$body();
    public void realmSet$body(String value);
    /**
     * Created and updated times are stored as strings, not as Date values like the photo records
     * use.
     */
    public String realmGet$createdAt();
    public void realmSet$createdAt(String value);
    public String realmGet$updatedAt();
    public void realmSet$updatedAt(String value);
    public long realmGet$sender();
    public void realmSet$sender(long value);
    /**
     * Forwarded messages are a RealmList of the same MessageResponse type, so each forwarded
     * message can carry its own forwarded list.
     */
    public RealmList<MessageResponse> realmGet$forwardedMessages();
    public void realmSet$forwardedMessages(RealmList<MessageResponse> value);
    public String realmGet$senderPhoto();
    public void realmSet$senderPhoto(String value);
    public String realmGet$senderName();
    public void realmSet$senderName(String value);
    /**
     * The parent is kept as a long id plus a copy of its text, not as a link to another message
     * object.
     */
    public long realmGet$parentId();
    public void realmSet$parentId(long value);
    public String realmGet$parentMessageText();
    public void realmSet$parentMessageText(String value);
    public String realmGet$attachment();
    public void realmSet$attachment(String value);
    public boolean realmGet$changed();
    public void realmSet$changed(boolean value);
    public String realmGet$status();
    public void realmSet$status(String value);
    public boolean realmGet$isSelected();
    public void realmSet$isSelected(boolean value);
}
