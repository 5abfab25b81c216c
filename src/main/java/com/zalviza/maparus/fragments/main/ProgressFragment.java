/*
 * Shows the selected child's progress items as an expandable list, filtered by a horizontal strip
 * of filter entries, both fed by a ProgressItemsModel that MainActivity owns. The fragment
 * observes the model from view creation to view destruction, starts a download at once and again
 * on swipe refresh. onStarted locks the strip, onSucceeded rebuilds both adapters and selects a
 * starting filter, and onFailed unlocks the strip only if a past success built its adapter. Arrow
 * buttons, taps on strip entries and horizontal swipes all change the selection through
 * setCurrentPage.
 */
package com.zalviza.maparus.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalviza.maparus.R;
import com.zalviza.maparus.activities.MainActivity;
import com.zalviza.maparus.adapter.ProgressItemsAdapter;
import com.zalviza.maparus.adapter.ProgressItemsFilterAdapter;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.model.ProgressItemsModel;

public class ProgressFragment extends Fragment implements ProgressItemsModel.Observer {

    private ProgressItemsModel mModel;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ExpandableListView progressItemsView;
    private RecyclerView recyclerView;
    private ProgressItemsAdapter mAdapter;
    private ProgressItemsFilterAdapter mFilterAdapter;

    /**
     * Returning true marks the group click as handled, so tapping a header does not expand or
     * collapse it.
     */
    private ExpandableListView.OnGroupClickListener mOnGroupClickListener = (expandableListView, view, i, l) -> true;

    private ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
            // Passes the tapped child's group position to the adapter; returning true consumes the
            // click.
            mAdapter.expandedGroup(groupPosition);
            return true;
        }
    };

    private View.OnClickListener mClickListener = view -> {

        switch (view.getId()) {
            case R.id.next_filter_item:
                nextItemFilter();
                break;
            case R.id.prev_item_filter:
                prevItemFilter();
                break;
        }
    };

    /**
     * Turns horizontal swipes of the strip into one-step filter moves. Absolute dx is summed until
     * it reaches 250, then reset, and only the sign of the last dx picks the direction: dx of 100,
     * 100 and 60 gives 260, so a positive last step moves to the next filter.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Kept across attachments because the same listener object is removed and added again
        // around each download.
        private int scrolled = 0;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrolled += Math.abs(dx);
            int Scroll_Value = 250;
            if (scrolled >= Scroll_Value) {
                scrolled = 0;
                if (dx > 0) {

                    nextItemFilter();
                } else if (dx < 0) {
                    prevItemFilter();
                }

            }

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_progess, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mModel.download(getChildPK());
            }
        });


        recyclerView = view.findViewById(R.id.progress_filter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        view.findViewById(R.id.next_filter_item).setOnClickListener(mClickListener);

        view.findViewById(R.id.prev_item_filter).setOnClickListener(mClickListener);


        progressItemsView = view.findViewById(R.id.progress_items_view);


        // The fragment must be hosted by MainActivity or this cast throws; the model is shared
        // with the activity and outlives this view.
        mModel = ((MainActivity) getActivity()).getProgressItemsModel();
        // Registered before the download starts so this fragment receives that download's
        // callbacks.
        mModel.registerObserver(this);
        mModel.download(getChildPK());

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void nextItemFilter() {

        // The strip is disabled from onStarted until a success, or a failure after an earlier
        // success, so moves never reach an adapter that is absent or being replaced. With 5
        // entries, position 4 stays put and position 2 becomes 3.
        if (recyclerView.isEnabled()) {
            int totalItem = mFilterAdapter.getItemCount();
            int currentItem = mFilterAdapter.getmCurrentItemPosition();
            if (currentItem < totalItem - 1) {
                if (recyclerView.isEnabled()) {
                    currentItem++;
                    setCurrentPage(currentItem);

                }

            }
        }

    }

    private void prevItemFilter() {

        if (recyclerView.isEnabled()) {
            int currentItem = mFilterAdapter.getmCurrentItemPosition();
            // Position 0 is the first entry, so a previous move stops there.
            if (currentItem > 0) {
                if (recyclerView.isEnabled()) {
                    currentItem--;
                    setCurrentPage(currentItem);
                }
            }
        }

    }


    /**
     * Updates the strip highlight, scrolls it into view and then filters the list. The position is
     * mapped to a filter id through keyAt, so position 2 uses the third key and the position must
     * be within that collection's size.
     */
    private void setCurrentPage(int currentItem) {

        mFilterAdapter.setCurrentItem(currentItem);
        recyclerView.scrollToPosition(currentItem);

        int filterId = mFilterAdapter.getAgeWithLabels().keyAt(currentItem);

        mAdapter.setCurrentFilter(filterId);
    }

    private long getChildPK() {
        return RealmHelper.getSelectedChildPK();
    }

    @Override
    public void onDestroyView() {
        // The model lives in the activity, so without this it would keep calling into a fragment
        // whose views are gone.
        mModel.unregisterObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onStarted(ProgressItemsModel sender) {
        // Disabling the strip and removing its scroll listener keeps buttons and swipes from
        // changing filters while data is replaced.
        recyclerView.setEnabled(false);
        mSwipeRefreshLayout.setRefreshing(true);
        recyclerView.removeOnScrollListener(scrollListener);

    }

    @Override
    public void onSucceeded(ProgressItemsModel sender) {
        recyclerView.setEnabled(true);
        mSwipeRefreshLayout.setRefreshing(false);
        // Both adapters are rebuilt on each success, and the scroll listener removed in onStarted
        // is attached again.
        mFilterAdapter = new ProgressItemsFilterAdapter(getActivity(), sender);
        recyclerView.setAdapter(mFilterAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        // Tapping a strip entry takes the same path as the arrows and swipes.
        mFilterAdapter.setClickListener(this::setCurrentPage);
        recyclerView.setEnabled(true);


        mAdapter = new ProgressItemsAdapter(getActivity());
        progressItemsView.setAdapter(mAdapter);
        progressItemsView.setOnGroupClickListener(mOnGroupClickListener);
        progressItemsView.setOnChildClickListener(mOnChildClickListener);

        // The list adapter receives its items and the all-value id before setCurrentPage applies
        // the starting filter.
        mAdapter.update(sender.getProgressItemWrappers());
        mAdapter.setAllValueID(mFilterAdapter.getAllValueID());
        setCurrentPage(mFilterAdapter.getCurrentChildGroup());


    }

    @Override
    public void onFailed(ProgressItemsModel sender) {
        // On failure the adapters from the last success are kept, and their strip works again.
        mSwipeRefreshLayout.setRefreshing(false);
        // A null adapter means no download has succeeded, so the strip stays disabled and without
        // its scroll listener, keeping the navigation methods away from the null adapter.
        if (mFilterAdapter != null) {
            recyclerView.setEnabled(true);
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

}
