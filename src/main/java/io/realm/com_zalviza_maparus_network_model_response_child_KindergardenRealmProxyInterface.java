/*
 * Declares Realm accessors for a kindergarden record made of four string fields: type, email, name
 * and phone.
 */
package io.realm;

public interface com_zalviza_maparus_network_model_response_child_KindergardenRealmProxyInterface {
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$phone();
    public void realmSet$phone(String value);
}
