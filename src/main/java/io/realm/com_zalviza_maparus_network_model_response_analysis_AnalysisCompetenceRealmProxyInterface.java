/*
 * Declares the getter and setter pairs through which Realm reads and writes an analysis competence
 * record. The record holds a string id and name, int percentage and maximum skill rate, a boolean
 * extended-skills flag, and two lists of linked positive and negative items.
 */
package io.realm;

import com.zalviza.maparus.network.model.response.analysis.AnalysisNegative;
import com.zalviza.maparus.network.model.response.analysis.AnalysisPositive;

public interface com_zalviza_maparus_network_model_response_analysis_AnalysisCompetenceRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public int realmGet$percentage();
    public void realmSet$percentage(int value);
    public boolean realmGet$isExtendedSkills();
    public void realmSet$isExtendedSkills(boolean value);
    public int realmGet$maxSkillRate();
    public void realmSet$maxSkillRate(int value);
    /**
     * Positives and negatives are RealmList links to other stored objects, not values embedded in
     * this record.
     */
    public RealmList<AnalysisPositive> realmGet$positives();
    public void realmSet$positives(RealmList<AnalysisPositive> value);
    public RealmList<AnalysisNegative> realmGet$negatives();
    public void realmSet$negatives(RealmList<AnalysisNegative> value);
    public String realmGet$id();
    public void realmSet$id(String value);
}
