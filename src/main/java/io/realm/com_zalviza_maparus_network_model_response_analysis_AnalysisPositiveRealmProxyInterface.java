/*
 * Declares Realm accessors for a positive analysis item, which carries a string primary key, a
 * name, an int count and an int rate.
 */
package io.realm;

public interface com_zalviza_maparus_network_model_response_analysis_AnalysisPositiveRealmProxyInterface {
    public String realmGet$primaryKey();
    public void realmSet$primaryKey(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public int realmGet$count();
    public void realmSet$count(int value);
    public int realmGet$rate();
    public void realmSet$rate(int value);
}
