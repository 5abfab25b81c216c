/*
 * Robolectric tests of RealmHelper's storage with no backend involved. Small builders make
 * children, child lists and competences whose positive and negative rows carry names made from the
 * competence id and row number. Each test saves model objects through RealmHelper and reads them
 * back. They check the stored token, account, children and selected child, that a new list keeps
 * the selection, that report rows stay with their competence, and that signOut empties the store.
 * The first test relies on the store starting empty in the app Robolectric builds.
 */
package com.zalviza.maparus.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalviza.maparus.app.App;
import com.zalviza.maparus.database.model.Account;
import com.zalviza.maparus.database.model.Token;
import com.zalviza.maparus.enumerable.AnalysisPeriod;
import com.zalviza.maparus.network.model.response.analysis.AnalysisCompetence;
import com.zalviza.maparus.network.model.response.analysis.AnalysisNegative;
import com.zalviza.maparus.network.model.response.analysis.AnalysisPositive;
import com.zalviza.maparus.network.model.response.analysis.AnalysisReportResponse;
import com.zalviza.maparus.network.model.response.child.Child;
import com.zalviza.maparus.network.model.response.child.ChildListResponse;

import io.realm.RealmList;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RealmHelperTest {

    private static Child child(long id) {
        Child child = new Child();
        child.setId(id);
        child.setFirstName("Child " + id);
        return child;
    }

    /**
     * The count is set to the number of children passed, matching the list.
     */
    private static ChildListResponse childList(Child... children) {
        ChildListResponse list = new ChildListResponse();
        RealmList<Child> items = new RealmList<>();
        items.addAll(Arrays.asList(children));
        list.setChildren(items);
        list.setCount(children.length);
        return list;
    }

    @Test
    public void startedAppStoresTheSignedInAccountAndItsChildren() {
        // Confirms Robolectric built the app's own App class, so RealmHelper runs with the app's
        // start-up.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertNull(RealmHelper.getToken());
        // -1 is the selected-child value when no child is stored.
        assertEquals(-1, RealmHelper.getSelectedChildPK());

        Token token = new Token();
        token.setToken("abc");
        RealmHelper.saveToken(token);
        Account account = new Account();
        account.setId(7);
        account.setEmail("parent@example.com");
        RealmHelper.saveAccount(account);
        RealmHelper.saveChildList(childList(child(11), child(12)));

        assertEquals("abc", RealmHelper.getToken().getToken());
        assertEquals("parent@example.com", RealmHelper.getAccount().getEmail());
        // Saving a list with nothing selected selects its first child, id 11.
        assertEquals(11, RealmHelper.getSelectedChildPK());
        assertEquals(2, RealmHelper.getChildren().size());
    }

    @Test
    public void aNewChildListKeepsTheSelectedChild() {
        RealmHelper.saveChildList(childList(child(11), child(12)));
        // Selecting the second child (id 12) and then saving an equal list must keep 12, not fall
        // back to the first child's 11.
        RealmHelper.updateCurrentChild(RealmHelper.getChildren().get(1));

        RealmHelper.saveChildList(childList(child(11), child(12)));

        assertEquals(12, RealmHelper.getSelectedChildPK());
    }

    /**
     * Builds the given number of rows on each side, named "<id> positive <i>" and "<id> negative
     * <i>", so a name shows which competence and row it came from.
     */
    private static AnalysisCompetence competence(String id, int rows) {
        AnalysisCompetence competence = new AnalysisCompetence();
        competence.setId(id);
        competence.setPositives(new RealmList<>());
        competence.setNegatives(new RealmList<>());
        for (int i = 0; i < rows; i++) {
            AnalysisPositive positive = new AnalysisPositive();
            positive.setName(id + " positive " + i);
            competence.getPositives().add(positive);
            AnalysisNegative negative = new AnalysisNegative();
            negative.setName(id + " negative " + i);
            competence.getNegatives().add(negative);
        }
        return competence;
    }

    /** Row 11 of competence "1" and row 1 of competence "11" stay apart. */
    @Test
    public void aStoredAnalysisReportKeepsEachCompetencesRows() {
        AnalysisReportResponse report = new AnalysisReportResponse();
        report.setCompetencies(new RealmList<>());
        // The ids and row counts are picked so that competence "1" row 11 and competence "11" row
        // 1 both read "111" when id and row number are written together.
        report.getCompetencies().add(competence("1", 12));
        report.getCompetencies().add(competence("11", 2));

        // The first AnalysisPeriod value is used; which period it is does not matter to the rows
        // checked.
        RealmHelper.saveAnalysisReport(report, AnalysisPeriod.values()[0]);

        AnalysisCompetence stored = RealmHelper.getAnalysisCompetence("1");
        assertEquals("1 positive 11", stored.getPositives().get(11).getName());
        assertEquals("1 negative 11", stored.getNegatives().get(11).getName());
        assertEquals("11 positive 1", RealmHelper.getAnalysisCompetence("11").getPositives().get(1).getName());
    }

    @Test
    public void signOutClearsTheStore() {
        Token token = new Token();
        token.setToken("abc");
        RealmHelper.saveToken(token);
        RealmHelper.saveChildList(childList(child(11)));

        // After signOut the token is gone and the selection is back to -1.
        RealmHelper.signOut();

        assertNull(RealmHelper.getToken());
        assertEquals(-1, RealmHelper.getSelectedChildPK());
    }
}
