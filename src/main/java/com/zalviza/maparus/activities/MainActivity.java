package com.zalviza.maparus.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelClickedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.WheelHorizontalView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.adapter.ChildrenPhotoAdapter;
import com.zalviza.maparus.adapter.StaffAdapter;
import com.zalviza.maparus.adapter.TabPageAdapter;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.enumerable.TabInfo;
import com.zalviza.maparus.firebase.AppFirebaseMessagingService;
import com.zalviza.maparus.fragments.main.AnalysisFragment;
import com.zalviza.maparus.fragments.main.ChatListFragment;
import com.zalviza.maparus.fragments.main.GalleryFragment;
import com.zalviza.maparus.fragments.main.ProgressFragment;
import com.zalviza.maparus.fragments.worker.MainWorker;
import com.zalviza.maparus.model.ActivityModel;
import com.zalviza.maparus.model.AnalysisReportModel;
import com.zalviza.maparus.model.ChatModel;
import com.zalviza.maparus.model.GalleryViewModel;
import com.zalviza.maparus.model.ProgressItemsModel;
import com.zalviza.maparus.network.model.response.child.Child;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: the child picker with the child's staff, and one page per TabInfo with a tab strip
 * under it. The pages take their models from the retained MainWorker through this activity.
 */
public class MainActivity extends BaseActivity implements ChatModel.Observer {

    private static final String TAG_WORKER = "main_worker_tag";

    private MainWorker mWorker;
    private ChatModel mChatModel;

    private ViewPager mViewPager;
    private TabPageAdapter mTabPageAdapter;
    private LinearLayout mTabs;

    private WheelHorizontalView mChildrenWheel;
    private ChildrenPhotoAdapter mChildrenAdapter;
    private StaffAdapter mStaffAdapter;
    private int mSelectedChildIndex;

    /**
     * A push about a new message reloads the thread list, whose success updates the badge.
     */
    private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mChatModel.setNext(null);
            mChatModel.startDownloadChatList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pages ask for their models in onViewCreated, which comes after onCreate, also for
        // pages restored by super.onCreate.
        initWorker();

        initPager(savedInstanceState);
        initChildren();

        mChatModel.registerObserver(this);
        updateNotification();
    }

    private void initWorker() {
        FragmentManager fm = getSupportFragmentManager();
        // Looked up by tag, so the retained worker of a recreated activity is reused.
        mWorker = (MainWorker) fm.findFragmentByTag(TAG_WORKER);
        if (mWorker == null) {
            mWorker = new MainWorker();
            fm.beginTransaction().add(mWorker, TAG_WORKER).commit();
        }
        mChatModel = mWorker.getChatModel();
    }

    private void initPager(Bundle savedInstanceState) {
        mViewPager = findViewById(R.id.view_pager);
        mTabPageAdapter = new TabPageAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(mTabPageAdapter);
        // Every page stays alive, so a tab switch never builds a page anew.
        mViewPager.setOffscreenPageLimit(TabInfo.values().length - 1);

        mTabs = findViewById(R.id.tabs);
        for (int i = 0; i < mTabPageAdapter.getCount(); i++) {
            View tab = mTabPageAdapter.getTabView(i);
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        // A recreated pager keeps its page; a new one opens on the day report.
        if (savedInstanceState == null) {
            mViewPager.setCurrentItem(TabInfo.ACTIVITY.ordinal());
        }
        selectTab(mViewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            // The selected state reaches the icon and the label of the tab view.
            mTabs.getChildAt(i).setSelected(i == position);
        }
        setTitleToolbar(TabInfo.values()[position].getLabel());
    }

    private void initChildren() {
        mStaffAdapter = new StaffAdapter(this);
        ListView staffList = findViewById(R.id.staff_list);
        staffList.setAdapter(mStaffAdapter);

        List<Child> children = RealmHelper.getChildren();
        mChildrenAdapter = new ChildrenPhotoAdapter(this, children);

        // The selected child is found by id; without one the first child is shown current.
        mSelectedChildIndex = 0;
        long selectedPK = RealmHelper.getSelectedChildPK();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).getId() == selectedPK) {
                mSelectedChildIndex = i;
            }
        }

        mChildrenWheel = findViewById(R.id.children);
        mChildrenWheel.setViewAdapter(mChildrenAdapter);
        mChildrenAdapter.setCurrentItem(mSelectedChildIndex);
        mChildrenWheel.setCurrentItem(mSelectedChildIndex);
        mChildrenWheel.addScrollingListener(mChildScrollListener);
        mChildrenWheel.addClickingListener(mChildClickedListener);

        Child child = mChildrenAdapter.getItem(mSelectedChildIndex);
        if (child != null) {
            mStaffAdapter.update(child.getStaff());
        }
    }

    private OnWheelScrollListener mChildScrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(AbstractWheel wheel) {
        }

        // The child the wheel stops on becomes the selected one.
        public void onScrollingFinished(AbstractWheel wheel) {
            selectChild(wheel.getCurrentItem());
        }
    };

    private OnWheelClickedListener mChildClickedListener = new OnWheelClickedListener() {
        @Override
        public void onItemClicked(AbstractWheel wheel, int itemIndex) {
            wheel.setCurrentItem(itemIndex, true);
            selectChild(itemIndex);
        }

        @Override
        public void onItemCurrentClicked(AbstractWheel wheel, int itemIndex) {
        }
    };

    /**
     * Stores the child as the current one and shows it on every page. Selecting the child that is
     * already current does nothing.
     */
    private void selectChild(int index) {
        Child child = mChildrenAdapter.getItem(index);
        if (child == null || index == mSelectedChildIndex) {
            return;
        }
        mSelectedChildIndex = index;
        mChildrenAdapter.setCurrentItem(index);
        RealmHelper.updateCurrentChild(child);
        mStaffAdapter.update(child.getStaff());

        List<Fragment> reload = new ArrayList<>();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GalleryFragment) {
                // The gallery reads its child from its view model, so the new child goes there
                // before the broadcast reloads it.
                new ViewModelProvider(fragment).get(GalleryViewModel.class).setChildPK(child.getId());
            } else if ((fragment instanceof ProgressFragment || fragment instanceof AnalysisFragment)
                    && fragment.getView() != null) {
                reload.add(fragment);
            }
        }

        // The day and gallery pages reload on this broadcast.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("DataUpdated"));

        // Progress and analysis download in onViewCreated, so their views are built again. Two
        // transactions, because a detach and attach in one would leave the view as it is.
        FragmentManager fm = getSupportFragmentManager();
        for (Fragment fragment : reload) {
            fm.beginTransaction().detach(fragment).commitNow();
            fm.beginTransaction().attach(fragment).commitNow();
        }
    }

    private void updateNotification() {
        mTabPageAdapter.setNotification(TabInfo.MESSAGES.ordinal(), RealmHelper.getCountNewMessage());
    }

    public ActivityModel getActivityModel() {
        return mWorker.getActivityModel();
    }

    public ChatModel getChatModel() {
        return mWorker.getChatModel();
    }

    public ProgressItemsModel getProgressItemsModel() {
        return mWorker.getProgressItemsModel();
    }

    public AnalysisReportModel getAnalysisReportModel() {
        return mWorker.getAnalysisReportModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setCurrentScreen(this, "MainActivity", getClass().getSimpleName());
        updateNotification();
        LocalBroadcastManager.getInstance(this).registerReceiver(newMessageReceiver,
                new IntentFilter(AppFirebaseMessagingService.NEW_MESSAGE_SHOULD_UPDATE_CHAT));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newMessageReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mChatModel.unregisterObserver(this);
    }

    @Override
    public void started(ChatModel sender) {
    }

    @Override
    public void succeeded(ChatModel sender) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateNotification();
            }
        });
    }

    @Override
    public void successAdd(ChatModel sender) {
        succeeded(sender);
    }

    @Override
    public void failed(ChatModel sender) {
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChatListFragment) {
                ((ChatListFragment) fragment).onContextMenuClosed(menu);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.profile:
                startActivity(new Intent(this, ProfileActivity.class));
                return true;
            case R.id.sign_out:
                signOut();
                return true;
        }
        // Items of the pages, such as add_chat, are handled by their fragments.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isShowBackArrow() {
        return false;
    }
}
