/*
 * Declares Realm accessors for a page of children: a total count, next and previous strings, the
 * children as a RealmList of Child links, and an int id.
 */
package io.realm;

import com.zalviza.maparus.network.model.response.child.Child;

public interface com_zalviza_maparus_network_model_response_child_ChildListResponseRealmProxyInterface {
    public int realmGet$count();
    public void realmSet$count(int value);
    public String realmGet$next();
    public void realmSet$next(String value);
    public String realmGet$previous();
    public void realmSet$previous(String value);
    public RealmList<Child> realmGet$children();
    public void realmSet$children(RealmList<Child> value);
    public int realmGet$id();
    public void realmSet$id(int value);
}
