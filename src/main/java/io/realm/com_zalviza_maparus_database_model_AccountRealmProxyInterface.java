package io.realm;

/**
 * Accessor pairs that the Realm proxy for the Account model implements, one getter and setter per
 * stored field.
 */
public interface com_zalviza_maparus_database_model_AccountRealmProxyInterface {

    /**
     * The id is a primitive long, so unlike the String fields it can never be null.
     */
    public abstract long realmGet$id();

    public abstract void realmSet$id(long value);

    public abstract String realmGet$email();

    public abstract void realmSet$email(String value);

    public abstract String realmGet$firstName();

    public abstract void realmSet$firstName(String value);

    public abstract String realmGet$lastName();

    public abstract void realmSet$lastName(String value);

    public abstract String realmGet$phone();

    public abstract void realmSet$phone(String value);

    public abstract String realmGet$role();

    public abstract void realmSet$role(String value);

    public abstract String realmGet$language();

    public abstract void realmSet$language(String value);

    public abstract String realmGet$urlImage();

    public abstract void realmSet$urlImage(String value);

}
