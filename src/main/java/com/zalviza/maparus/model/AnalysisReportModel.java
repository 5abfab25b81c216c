/*
 * Fetches an analysis report for a child and period, stores it through RealmHelper under that
 * period, and sends start, success or failure to observers. download ignores calls while
 * mIsWorking is set, and each callback clears the flag. stopDownload clears it early without
 * touching the request. An observer that registers late is told a download has started, and the
 * cause of the latest failure is kept for getNetworkError.
 */
package com.zalviza.maparus.model;

import android.database.Observable;

import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.enumerable.AnalysisPeriod;
import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.response.analysis.AnalysisReportResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnalysisReportModel {
    private final AnalysisReportObservable mObservable = new AnalysisReportObservable();
    private boolean mIsWorking;
    /**
     * Set on each failure and not reset on success, so it holds the cause of the most recent
     * failure. Both failure paths store BAD_DATA, transport errors included.
     */
    private NetworkError mNetworkError;


    public void download(final long childPK, final AnalysisPeriod period) {
        if (mIsWorking)
            return;

        mObservable.notifyStarted();
        mIsWorking = true;

        // The period goes to the server as its day count in decimal text, e.g. a getDayValue of 30
        // becomes "30".
        RestClient.getInstance()
                .getAnalysisReportResponse(childPK, String.valueOf(period.getDayValue()))
                .enqueue(new Callback<AnalysisReportResponse>() {
                    @Override
                    public void onResponse(Call<AnalysisReportResponse> call, Response<AnalysisReportResponse> response) {
                        if (response.isSuccessful()) {
                            RealmHelper.saveAnalysisReport(response.body(), period);
                            mObservable.notifySucceeded();
                        } else {
                            mNetworkError = NetworkError.BAD_DATA;
                            mObservable.notifyFailed();
                        }
                        // Cleared only after observers are notified, so a download call made from
                        // inside onDownloadSucceeded or onDownloadFailed here is ignored.
                        mIsWorking = false;
                    }

                    @Override
                    public void onFailure(Call<AnalysisReportResponse> call, Throwable t) {
                        // Here the flag is cleared before notifying, so an observer may call
                        // download again from onDownloadFailed.
                        mIsWorking = false;
                        mNetworkError = NetworkError.BAD_DATA;
                        mObservable.notifyFailed();
                    }
                });
    }

    /**
     * Only clears the busy flag, so download will accept a new request at once. A request already
     * enqueued still completes, saves its data and notifies observers.
     */
    public void stopDownload() {
        if (mIsWorking) {
            mIsWorking = false;
        }
    }

    /**
     * Replays onDownloadStarted to just this observer while a request is in progress, so a screen
     * attached mid-download can show its busy state.
     */
    public void registerObserver(final Observer observer) {
        mObservable.registerObserver(observer);

        if (mIsWorking) {
            observer.onDownloadStarted(AnalysisReportModel.this);
        }
    }

    public void unregisterObserver(final Observer observer) {
        mObservable.unregisterObserver(observer);
    }

    public NetworkError getNetworkError() {
        return mNetworkError;
    }

    private class AnalysisReportObservable extends Observable<Observer> {

        public void notifyStarted() {
            for (Observer observer : mObservers)
                observer.onDownloadStarted(AnalysisReportModel.this);
        }

        public void notifySucceeded() {
            for (Observer observer : mObservers)
                observer.onDownloadSucceeded(AnalysisReportModel.this);
        }

        public void notifyFailed() {
            for (Observer observer : mObservers)
                observer.onDownloadFailed(AnalysisReportModel.this);
        }
    }

    public interface Observer {

        void onDownloadStarted(final AnalysisReportModel sender);

        void onDownloadSucceeded(final AnalysisReportModel sender);

        void onDownloadFailed(final AnalysisReportModel sender);
    }
}
