/*
 * Shows the selected child's gallery as a vertical list driven by a fragment-scoped
 * GalleryViewModel. Its LiveData for pages, refresh state, loading state and the more-items flag
 * update the adapter, the swipe layout and the progress bar. The view model and a local
 * "DataUpdated" receiver are set up in onCreate and the receiver is removed in onDestroy, so both
 * outlive any single view. Pull gestures, the scroll listener and a later broadcast all end in
 * loadNext or reloadData. Photo and video taps open PhotosListActivity with URL extras.
 */
package com.zalviza.maparus.fragments.main;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.activities.PhotosListActivity;
import com.zalviza.maparus.adapter.GalleryAdapter;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.model.GalleryViewModel;
import com.zalviza.maparus.network.model.response.photo.PhotoGallery;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.Collections;

public class GalleryFragment extends Fragment implements GalleryAdapter.PhotoClickListener {

    private static final String TAG = GalleryFragment.class.getName();
    private RecyclerView mRecyclerView;
    private GalleryAdapter mAdapter;
    private SwipyRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager layoutManager;
    private ContentLoadingProgressBar progressBar;
    private GalleryViewModel viewModel;

    // reloads the gallery when a "DataUpdated" broadcast arrives
    private BroadcastReceiver dataUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            viewModel.reloadData();
        }
    };

    /**
     * Both storage permissions are requested together in one call by verifyStoragePermissions.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Request code sent with that permission request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Calls loadNext once the last item is on screen, for example 5 visible children starting at
     * position 15 of 20 gives 5 + 15 = 20 >= 20. The check runs on every scroll callback, so
     * loadNext can be called many times while the end stays visible.
     */
    private RecyclerView.OnScrollListener recyclerScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            final int visibleItemCount = layoutManager.getChildCount();
            final int totalItemCount = layoutManager.getItemCount();
            final int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                viewModel.loadNext();
            }
        }

    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom factory builds GalleryViewModel with its no-argument constructor and ignores
        // modelClass. Scoping to this fragment makes get return the same instance when the
        // fragment is recreated.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new GalleryViewModel();
            }
        }).get(GalleryViewModel.class);

        // Set on every onCreate, so a reused view model is pointed at whichever child is selected
        // now.
        viewModel.setChildPK(getChildPK());

        // listen for data update broadcasts
        IntentFilter filter = new IntentFilter("DataUpdated");
        // Registration is skipped when the fragment has no activity, and onDestroy uses the same
        // check before unregistering.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataUpdatedReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataUpdatedReceiver);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        mRecyclerView = view.findViewById(R.id.gallery_recycler);

        // The scroll listener reads this field, so it must be assigned before the listener is
        // added below.
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new GalleryAdapter(getActivity(), this);
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        progressBar = view.findViewById(R.id.progressView);

        // A bottom pull asks for the next page and a top pull reloads from the start; which pulls
        // are allowed is set by the hasMoreItems observer.
        mSwipeRefreshLayout.setOnRefreshListener(direction -> {
            if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                viewModel.loadNext();
            } else if (direction == SwipyRefreshLayoutDirection.TOP) {
                viewModel.reloadData();
            }
        });

        // Runs on each view creation, including when a reused view model already holds pages.
        viewModel.loadNext();

        // ask for storage permissions if they are missing
        verifyStoragePermissions(getActivity());
        mRecyclerView.addOnScrollListener(recyclerScrollListener);

        // Observers are tied to the view lifecycle, so updates stop after onDestroyView even
        // though the view model lives on. Collections.sort reorders the emitted list itself, using
        // its elements' natural order, before the adapter gets it.
        viewModel.getPageData().observe(getViewLifecycleOwner(), pages -> {
            Collections.sort(pages);
            mAdapter.setItems(pages);
        });

        viewModel.isSwipeRefreshing().observe(getViewLifecycleOwner(), refreshing ->
                mSwipeRefreshLayout.setRefreshing(refreshing)
        );

        // ContentLoadingProgressBar delays show and keeps the bar up for a minimum time after
        // hide, so very short loads may never show it.
        viewModel.isImagesLoading().observe(getViewLifecycleOwner(), imagesLoading -> {
            if (imagesLoading) {
                progressBar.show();
            } else {
                progressBar.hide();
            }
        });

        // With no more items only the top pull stays, which turns off the bottom pull that calls
        // loadNext.
        viewModel.getHasMoreItems().observe(getViewLifecycleOwner(), hasMoreItems -> {
            if (hasMoreItems) {
                mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
            } else {
                mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            }
        });
    }

    /**
     * Checks if the app has permission to read and write device storage.
     * If it does not, the user will be prompted to grant the permissions.
     *
     * @param activity used to check storage permission
     * @return true if both permissions are already granted
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write and read permission
        int permission1 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission2 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        // A false result means the request was just started, not that it was refused; the answer
        // arrives later through the permission result callback. onViewCreated ignores the return
        // value.
        if (permission1 != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );

            return false;
        }

        return true;
    }

    /**
     * Reads the currently selected child's key from RealmHelper.
     */
    private long getChildPK() {
        return RealmHelper.getSelectedChildPK();
    }

    @Override
    public void onDestroyView() {
        // The listener field is reused and added again to each new RecyclerView in onViewCreated,
        // so it is detached from the old view here.
        mRecyclerView.removeOnScrollListener(recyclerScrollListener);
        super.onDestroyView();
    }

    @Override
    public void onPhotoClick(String photoUrl) {
        // Only the photo URL is sent, under the same key the video branch uses for its preview
        // image.
        Intent intent = new Intent(getActivity(), PhotosListActivity.class);
        intent.putExtra("extra_gallery_photo_url", photoUrl);
        startActivity(intent);
    }

    @Override
    public void onVideoClick(PhotoGallery model) {
        // A video sends its small photo under the photo key and getPhoto as the video URL.
        Intent intent = new Intent(getActivity(), PhotosListActivity.class);
        intent.putExtra("extra_gallery_photo_url", model.getPhotoSmall());
        intent.putExtra("extra_video_url", model.getPhoto());
        startActivity(intent);
    }
}
