/*
 * Fetches the progress items for one child over the network and regroups them into wrappers, one
 * per group display name, sorted alphabetically. download runs a single request at a time, guarded
 * by a busy flag, and reports start, success or failure to registered observers through an inner
 * Observable. On success the shared wrapper list is rebuilt in place. On failure it keeps its
 * previous contents, and a NetworkError is stored for getNetworkError.
 */
package com.zalviza.maparus.model;

import android.database.Observable;

import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.response.progress.ProgressItem;
import com.zalviza.maparus.network.model.response.progress.ProgressItemWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProgressItemsModel {

    /**
     * Sorts case-insensitively and breaks ties with the case-sensitive order, so "b", "A", "a"
     * sort to "A", "a", "b" because 'A' sorts before 'a'.
     */
    private static Comparator<String> ALPHABETICAL_ORDER = new Comparator<String>() {
        public int compare(String object1, String object2) {
            int res = String.CASE_INSENSITIVE_ORDER.compare(object1, object2);
            if (res == 0) {
                res = object1.compareTo(object2);
            }
            return res;
        }
    };

    private NetworkError mNetworkError;
    private boolean mIsWorking;
    private List<ProgressItemWrapper> mProgressItemWrappers = new ArrayList<>();
    private final DownloadProgressItemsObservable mObservable = new DownloadProgressItemsObservable();

    public interface Observer {

        void onStarted(ProgressItemsModel model);

        void onSucceeded(ProgressItemsModel model);

        void onFailed(ProgressItemsModel model);
    }

    private class DownloadProgressItemsObservable extends Observable<Observer> {

        public void notifyStarted() {
            for (Observer observer : mObservers) {
                observer.onStarted(ProgressItemsModel.this);
            }
        }

        public void notifySucceeded() {
            for (Observer observer : mObservers) {
                observer.onSucceeded(ProgressItemsModel.this);
            }
        }

        public void notifyFailed() {
            for (Observer observer : mObservers) {
                observer.onFailed(ProgressItemsModel.this);
            }
        }

    }

    /**
     * Returns the live list that download clears and refills, not a copy.
     */
    public List<ProgressItemWrapper> getProgressItemWrappers() {
        return mProgressItemWrappers;
    }

    public void download(long childId) {
        // A second call while a request is in flight is ignored rather than queued.
        if (mIsWorking) {
            return;
        }

        mObservable.notifyStarted();

        mIsWorking = true;

        RestClient.getInstance().getProgressItems(childId).enqueue(new Callback<List<ProgressItem>>() {
            @Override
            public void onResponse(Call<List<ProgressItem>> call, Response<List<ProgressItem>> response) {
                if (response.isSuccessful()) {
                    // Collects distinct group names exactly as spelled, so names differing only by
                    // case, such as "Art" and "art", stay separate here.
                    Set<String> groupList = new HashSet<>();
                    for (ProgressItem progressItem : response.body()) {
                        groupList.add(progressItem.getGroupDisplay());
                    }

                    mProgressItemWrappers.clear();


                    List<String> list = new ArrayList<>(groupList);
                    Collections.sort(list, ALPHABETICAL_ORDER);

                    for (String group : list) {
                        List<ProgressItem> progressItems = new ArrayList<>();
                        for (ProgressItem progressItem : response.body()) {
                            // Matching ignores case, so in the "Art"/"art" example each of the two
                            // wrappers receives the items of both spellings.
                            if (group.equalsIgnoreCase(progressItem.getGroupDisplay()))
                                progressItems.add(progressItem);
                        }

                        mProgressItemWrappers.add(new ProgressItemWrapper(group, progressItems));
                    }

                    mObservable.notifySucceeded();
                } else {
                    mNetworkError = NetworkError.BAD_DATA;
                    mObservable.notifyFailed();
                }

                mIsWorking = false;
            }

            @Override
            public void onFailure(Call<List<ProgressItem>> call, Throwable t) {
                mIsWorking = false;
                mNetworkError = NetworkError.BAD_DATA;
                mObservable.notifyFailed();
            }
        });
    }

    /**
     * An observer attached while a request is running gets onStarted at once, so it does not miss
     * the start signal. Registering the same observer twice makes the framework Observable throw.
     */
    public void registerObserver(Observer observer) {
        mObservable.registerObserver(observer);

        if (mIsWorking) {
            observer.onStarted(this);
        }
    }

    public void unregisterObserver(Observer observer) {
        mObservable.unregisterObserver(observer);
    }

    public NetworkError getNetworkError() {
        return mNetworkError;
    }

}
