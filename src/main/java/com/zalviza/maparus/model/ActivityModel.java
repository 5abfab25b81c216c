/*
 * Downloads one day of activity for a child, saves the response through RealmHelper and reports
 * progress to registered observers. startDownloadActivity is the only entry point. The mIsWork
 * flag turns further calls into no-ops until the current request's callback clears it. For each
 * accepted call, observers hear started and then one of succeeded or failed. currentItem is plain
 * state kept here with no part in the download.
 */
package com.zalviza.maparus.model;

import android.database.Observable;

import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.response.acitvity.ActivityDayResponse;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityModel {

    private final ActivityDayObservable mObservable = new ActivityDayObservable();

    /**
     * True from the started notification until the request's callback returns. While it is set,
     * startDownloadActivity does nothing, not even notify started.
     */
    private boolean mIsWork;
    private int currentItem;

    public ActivityModel() {
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    public void startDownloadActivity(final long childPK, final DateTime date) {
        if (!mIsWork) {
            mObservable.notifyStarted();
            mIsWork = true;

            RestClient.getInstance().getActivityDay(childPK, date).enqueue(new Callback<ActivityDayResponse>() {
                @Override
                public void onResponse(Call<ActivityDayResponse> call, Response<ActivityDayResponse> response) {
                    // Only a 2xx response is saved, keyed by the child key and date it was
                    // requested for, and the save finishes before succeeded is sent.
                    if (response.isSuccessful()) {
                        RealmHelper.saveActivityDayResponse(response.body(), childPK, date);
                        mObservable.notifySucceeded();
                    } else {
                        mObservable.notifyFailed();
                    }
                    // Cleared after observers run, so a startDownloadActivity call made from
                    // inside succeeded or failed is ignored.
                    mIsWork = false;
                }

                @Override
                public void onFailure(Call<ActivityDayResponse> call, Throwable t) {
                    mObservable.notifyFailed();
                    mIsWork = false;
                }
            });
        }
    }

    /**
     * No state is replayed, so an observer added mid-download hears only the final outcome.
     */
    public void registerObserver(final Observer observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterObserver(final Observer observer) {
        mObservable.unregisterObserver(observer);
    }

    /**
     * Sends each event to every registered observer with this model as sender, so one observer can
     * serve several models.
     */
    private class ActivityDayObservable extends Observable<Observer> {

        public void notifyStarted() {
            for (Observer observer : mObservers) {
                observer.started(ActivityModel.this);
            }
        }

        public void notifySucceeded() {
            for (Observer observer : mObservers) {
                observer.succeeded(ActivityModel.this);
            }
        }

        public void notifyFailed() {
            for (Observer observer : mObservers) {
                observer.failed(ActivityModel.this);
            }
        }
    }

    public interface Observer {

        void started(final ActivityModel sender);

        void succeeded(final ActivityModel sender);

        void failed(final ActivityModel sender);

    }
}
