/*
 * Shows one child's food for a day in a two-column grid. onCreate loads the day from RealmHelper
 * by child id and date. It puts first a new FoodActivity carrying only the day's overall food
 * percent, then adds only those stored entries that have a nonzero percent or a comment.
 * FoodAdapter receives that list plus the menu text, and the span lookup asks it for each
 * position's view type to decide the item's width.
 */
package com.zalviza.maparus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.adapter.FoodAdapter;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.network.model.response.acitvity.ActivityDayResponse;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class FoodActivity extends BaseActivity {

    public static final String EXTRA_CHILD_PK = "extra_child_pk";
    public static final String EXTRA_DATE = "extra_date";
    public static final String EXTRA_MENU = "extra_menu";

    private FoodAdapter adapter;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleToolbar(R.string.title_food_activity);

        // A missing child id becomes -1 before the lookup.
        long id = getIntent().getLongExtra(EXTRA_CHILD_PK, -1);
        DateTime dateTime = (DateTime) getIntent().getSerializableExtra(EXTRA_DATE);
        String menu = getIntent().getStringExtra(EXTRA_MENU);

        ActivityDayResponse activityDay = RealmHelper.getActivityDay(id, dateTime);

        // The model class is written with its full name because it shares its simple name with
        // this activity.
        List<com.zalviza.maparus.network.model.response.acitvity.FoodActivity> foodActivities = new ArrayList<>();

        // This synthetic item always sits at position 0 and holds only the overall percent taken
        // from the day.
        com.zalviza.maparus.network.model.response.acitvity.FoodActivity food = new com.zalviza.maparus.network.model.response.acitvity.FoodActivity();
        food.setPercent(activityDay.getFood());
        foodActivities.add(food);

        // filter empty activities
        for (com.zalviza.maparus.network.model.response.acitvity.FoodActivity foodActivity: activityDay.getFoodActivity()) {
            // An entry is kept if either field carries something: percent 50 with no comment
            // stays, percent 0 with a comment stays, and percent 0 with a null or empty comment is
            // dropped.
            if (foodActivity.getPercent() != 0 || !TextUtils.isEmpty(foodActivity.getComment())) {
               foodActivities.add(foodActivity);
            }
        }

        adapter = new FoodAdapter(this, foodActivities);
        // The menu text comes straight from the intent and is null when the extra is absent.
        adapter.setMenu(menu);

        // The span count of 2 must match the sizes returned below: a TYPE_GRID item takes half a
        // row, everything else a full row.
        layoutManager = new GridLayoutManager(getApplicationContext(), 2);

        // The lookup reads the adapter field, assigned above, each time the grid lays out a
        // position.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // grid items take one column, everything else the full row
                return adapter.getItemViewType(position) == FoodAdapter.TYPE_GRID ? 1 : 2;
            }
        });

        recyclerView = findViewById(R.id.food_activity_grid);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mTracker.setCurrentScreen(this, "FoodActivity", getClass().getSimpleName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.profile:
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
            case R.id.sign_out:
                signOut();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_food_activity;
    }

    @Override
    protected boolean isShowBackArrow() {
        return true;
    }
}
