/*
 * Declares Realm accessors for a child record with a long id, and name, photo, address, birthday
 * and group fields held as strings. It also holds links to staff and kindergarden records.
 */
package io.realm;

import com.zalviza.maparus.network.model.response.child.Kindergarden;
import com.zalviza.maparus.network.model.response.child.Staff;

public interface com_zalviza_maparus_network_model_response_child_ChildRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    public String realmGet$lastName();
    public void realmSet$lastName(String value);
    public String realmGet$photo();
    public void realmSet$photo(String value);
    public String realmGet$additional();
    public void realmSet$additional(String value);
    public String realmGet$address();
    public void realmSet$address(String value);
    /**
     * The birthday is kept as a String, so any date parsing has to happen outside these accessors.
     */
    public String realmGet$birthDay();
    public void realmSet$birthDay(String value);
    /**
     * Staff is a to-many RealmList link, while kindergarden below is a link to a single
     * Kindergarden object.
     */
    public RealmList<Staff> realmGet$staff();
    public void realmSet$staff(RealmList<Staff> value);
    public Kindergarden realmGet$kindergarden();
    public void realmSet$kindergarden(Kindergarden value);
    public String realmGet$gardenGroup();
    public void realmSet$gardenGroup(String value);
    public String realmGet$gardenGroupName();
    public void realmSet$gardenGroupName(String value);
}
