/*
 * Declares Realm accessors for a contact group member with name, photo and a long id, plus
 * children held as RealmString values.
 */
package io.realm;

import com.zalviza.maparus.network.model.response.threads.RealmString;

public interface com_zalviza_maparus_network_model_response_contacts_MemberContactGroupRealmProxyInterface {
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    public String realmGet$lastName();
    public void realmSet$lastName(String value);
    public String realmGet$photo();
    public void realmSet$photo(String value);
    public long realmGet$id();
    public void realmSet$id(long value);
    /**
     * Children are a RealmList of RealmString wrapper objects, not a list of plain String values.
     */
    public RealmList<RealmString> realmGet$children();
    public void realmSet$children(RealmList<RealmString> value);
}
