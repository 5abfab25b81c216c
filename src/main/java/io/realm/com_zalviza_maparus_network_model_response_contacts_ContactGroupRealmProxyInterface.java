/*
 * Declares Realm accessors for a named contact group whose members are held as a RealmList of
 * MemberContactGroup links.
 */
package io.realm;

import com.zalviza.maparus.network.model.response.contacts.MemberContactGroup;

public interface com_zalviza_maparus_network_model_response_contacts_ContactGroupRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public RealmList<MemberContactGroup> realmGet$memberContactGroups();
    public void realmSet$memberContactGroups(RealmList<MemberContactGroup> value);
}
