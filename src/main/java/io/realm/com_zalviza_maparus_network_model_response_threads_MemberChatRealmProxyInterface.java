/*
 * Declares Realm accessors for a chat member with name, photo, phone, a long id, an active flag
 * and children held as RealmString values.
 */
package io.realm;

import com.zalviza.maparus.network.model.response.threads.RealmString;

public interface com_zalviza_maparus_network_model_response_threads_MemberChatRealmProxyInterface {
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    public String realmGet$lastName();
    public void realmSet$lastName(String value);
    /**
     * Active is a primitive boolean, so it can never be null and reads as false until it is set.
     */
    public boolean realmGet$active();
    public void realmSet$active(boolean value);
    public String realmGet$photo();
    public void realmSet$photo(String value);
    public long realmGet$id();
    public void realmSet$id(long value);
    /**
     * Children use the same RealmList of RealmString wrappers as the contact group member, not
     * plain String values.
     */
    public RealmList<RealmString> realmGet$children();
    public void realmSet$children(RealmList<RealmString> value);
    public String realmGet$phone();
    public void realmSet$phone(String value);
}
