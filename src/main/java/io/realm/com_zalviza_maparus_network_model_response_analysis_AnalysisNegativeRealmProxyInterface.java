/*
 * Declares Realm accessors for a negative analysis item: a string primary key, a name and an int
 * count.
 */
package io.realm;

public interface com_zalviza_maparus_network_model_response_analysis_AnalysisNegativeRealmProxyInterface {
    public String realmGet$primaryKey();
    public void realmSet$primaryKey(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public int realmGet$count();
    public void realmSet$count(int value);
}
