/*
 * Robolectric tests of the analysis page of MainActivity against the stub backend. The page shows
 * 30-day averages and a list of competences with percentages, and each competence opens its
 * details screen. rows() reduces the competence list to "label percentage;" text. details() does
 * the same for the details list, skipping headers and adding the rate only when it is shown. One
 * test also stops the server to check that a refresh falls back to the cached report. The other
 * selects the second child, whose zero average hides a block.
 */
package com.zalviza.maparus.fragments.main;

import static com.zalviza.maparus.fragments.main.SignedInParent.page;
import static com.zalviza.maparus.fragments.main.SignedInParent.pullToRefresh;
import static com.zalviza.maparus.fragments.main.SignedInParent.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalviza.maparus.R;
import com.zalviza.maparus.TestHost;
import com.zalviza.maparus.activities.AnalysisDetailsActivity;
import com.zalviza.maparus.activities.MainActivity;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.views.PercentageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class AnalysisFragmentTest {

    private StubBackend mBackend;

    @Before
    public void setUp() {
        mBackend = TestHost.start();
    }

    @After
    public void tearDown() {
        // Null once a test has stopped the backend itself.
        if (mBackend != null) TestHost.stop(mBackend);
    }

    /**
     * Reads the rows attached to the ViewGroup, in order; for the first report this gives "Social
     * skills 66;Speech 50;Motor skills 100;".
     */
    private static String rows(ViewGroup list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.append(((TextView) row.findViewById(R.id.label_competence)).getText()).append(' ')
                    .append(((PercentageView) row.findViewById(R.id.percentage_competence)).getPercentage()).append(';');
        }
        return out.toString();
    }

    private static String details(ListView list) {
        StringBuilder out = new StringBuilder();
        // Positions are shifted past the headers: with one header and two items, count is 3, the
        // loop runs i = 0 and 1 and builds positions 1 and 2.
        for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount(); i++) {
            View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
            TextView rate = row.findViewById(R.id.rate);
            out.append(((TextView) row.findViewById(R.id.name)).getText()).append(", ")
                    .append(((TextView) row.findViewById(R.id.count)).getText())
                    .append(rate.getVisibility() == View.VISIBLE ? ", " + rate.getText() : "").append(';');
        }
        return out.toString();
    }

    @Test
    public void showsThe30DayAveragesAndCompetencesAndOpensTheirDetails() throws Exception {
        MainActivity main = SignedInParent.startMain().get();
        AnalysisFragment analysis = page(main, AnalysisFragment.class);
        ViewGroup competences = analysis.getView().findViewById(R.id.inflate_list);
        // The report loads asynchronously; the wait ends once the first competence row is
        // inflated.
        TestHost.waitFor(() -> competences.getChildCount() > 0);

        assertEquals("80", text(analysis, R.id.food_value));
        assertEquals("1:20", text(analysis, R.id.activity_value));
        assertEquals("h:min", text(analysis, R.id.activity_units));
        assertEquals("1:15", text(analysis, R.id.sleep_value));
        assertEquals("Social skills 66;Speech 50;Motor skills 100;", rows(competences));

        // Row 2 is Motor skills; intents without a component are skipped before building the
        // details activity.
        competences.getChildAt(2).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (intent.getComponent() == null) intent = shadowOf(main).getNextStartedActivity();
        AnalysisDetailsActivity details = Robolectric.buildActivity(AnalysisDetailsActivity.class, intent).setup().get();
        assertEquals("Climbs the ladder, 2 times, rate 3/5;", details(details.findViewById(R.id.competencies_details_grid)));

        competences.getChildAt(0).performClick();
        // This read has no skip loop, so it expects the next started intent to be the details one.
        intent = shadowOf(main).getNextStartedActivity();
        details = Robolectric.buildActivity(AnalysisDetailsActivity.class, intent).setup().get();
        assertEquals("Shares toys, 2 times, rate 0;Did not wait for a turn, 1 times;",
                details(details.findViewById(R.id.competencies_details_grid)));

        // With the server gone, pull-to-refresh shows the cached report.
        TestHost.stop(mBackend);
        mBackend = null;
        SwipeRefreshLayout refresh = analysis.getView().findViewById(R.id.swipe_refresh_layout);
        pullToRefresh(refresh);
        // The spinner starts at once on the pull and stops after the failed request, leaving the
        // cached averages and rows in place.
        assertTrue(refresh.isRefreshing());
        TestHost.waitFor(() -> !refresh.isRefreshing());
        assertEquals("80", text(analysis, R.id.food_value));
        assertEquals("Social skills 66;Speech 50;Motor skills 100;", rows(competences));
    }

    /** Leo's outdoors are not recorded on any day. */
    @Test
    public void aZeroAverageHidesItsBlock() throws Exception {
        SignedInParent.signIn();
        // The second child is selected before MainActivity is built, so the page loads that
        // child's report; "85" marks that it has arrived.
        RealmHelper.updateCurrentChild(RealmHelper.getChildren().get(1));
        AnalysisFragment analysis = page(Robolectric.buildActivity(MainActivity.class).setup().get(), AnalysisFragment.class);
        TestHost.waitFor(() -> "85".equals(text(analysis, R.id.food_value)));
        // The zero outdoors average hides that block, while sleep, which has a value, stays
        // visible.
        assertEquals(View.GONE, analysis.getView().findViewById(R.id.outdoors_activity).getVisibility());
        assertEquals(View.VISIBLE, analysis.getView().findViewById(R.id.sleep_activity).getVisibility());
    }
}
