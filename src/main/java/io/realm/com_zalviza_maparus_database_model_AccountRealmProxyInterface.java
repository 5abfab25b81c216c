/*
 * Declares paired getter and setter accessors for an account record's fields: a long id plus
 * strings for email, firstName, lastName, phone, role, language and urlImage. Implementing types
 * route every read and write of these fields through these methods.
 */
package io.realm;

public interface com_zalviza_maparus_database_model_AccountRealmProxyInterface {

    public long realmGet$id();

    public void realmSet$id(long value);

    public String realmGet$email();

    public void realmSet$email(String value);

    public String realmGet$firstName();

    public void realmSet$firstName(String value);

    public String realmGet$lastName();

    public void realmSet$lastName(String value);

    public String realmGet$phone();

    public void realmSet$phone(String value);

    public String realmGet$role();

    public void realmSet$role(String value);

    public String realmGet$language();

    public void realmSet$language(String value);

    public String realmGet$urlImage();

    public void realmSet$urlImage(String value);

}
