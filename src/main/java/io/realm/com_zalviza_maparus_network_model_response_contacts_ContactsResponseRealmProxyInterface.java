/*
 * Declares Realm accessors for a contacts response with a long id and a RealmList of contact
 * groups.
 */
package io.realm;

import com.zalviza.maparus.network.model.response.contacts.ContactGroup;

public interface com_zalviza_maparus_network_model_response_contacts_ContactsResponseRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public RealmList<ContactGroup> realmGet$group();
    public void realmSet$group(RealmList<ContactGroup> value);
}
