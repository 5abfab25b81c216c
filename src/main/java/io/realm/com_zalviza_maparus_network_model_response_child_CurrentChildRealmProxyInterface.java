/*
 * Declares Realm accessors for a record keyed by an int primary key that links to one Child as the
 * current child.
 */
package io.realm;

import com.zalviza.maparus.network.model.response.child.Child;

public interface com_zalviza_maparus_network_model_response_child_CurrentChildRealmProxyInterface {
    public int realmGet$primaryKey();
    public void realmSet$primaryKey(int value);
    public Child realmGet$currentChild();
    public void realmSet$currentChild(Child value);
}
