/*
 * Declares Realm accessors for a staff member with a long id and string fields for name, contact
 * details, photo and icon.
 */
package io.realm;

public interface com_zalviza_maparus_network_model_response_child_StaffRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    public String realmGet$lastName();
    public void realmSet$lastName(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$phone();
    public void realmSet$phone(String value);
    public String realmGet$photo();
    public void realmSet$photo(String value);
    /**
     * The icon is a separate String from photo, and nothing here checks the format of either one.
     */
    public String realmGet$icon();
    public void realmSet$icon(String value);
}
