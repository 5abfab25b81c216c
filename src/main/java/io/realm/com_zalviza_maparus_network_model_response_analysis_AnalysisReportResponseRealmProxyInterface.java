/*
 * Declares Realm accessors for an analysis report keyed by an int primary key, holding three int
 * averages and a list of competence records.
 */
package io.realm;

import com.zalviza.maparus.network.model.response.analysis.AnalysisCompetence;

public interface com_zalviza_maparus_network_model_response_analysis_AnalysisReportResponseRealmProxyInterface {
    public int realmGet$primaryKey();
    public void realmSet$primaryKey(int value);
    public int realmGet$sleepAvg();
    public void realmSet$sleepAvg(int value);
    public int realmGet$foodAvg();
    public void realmSet$foodAvg(int value);
    public int realmGet$outDoorsAvg();
    public void realmSet$outDoorsAvg(int value);
    /**
     * Competencies are a RealmList of linked competence objects, each of which carries its own
     * positives and negatives lists.
     */
    public RealmList<AnalysisCompetence> realmGet$competencies();
    public void realmSet$competencies(RealmList<AnalysisCompetence> value);
}
