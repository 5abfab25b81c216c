/*
 * Runs a password change as two server calls and reports each one to observers. The first asks for
 * a PIN for an email, and the second submits the email, the PIN and the new password. Both calls
 * share one mIsWorking flag, so while either request is in flight both methods return without
 * effect. Failures are sorted into a NetworkError that getLastError returns, and an observer
 * registered mid-request is told at once that a request has started.
 */
package com.zalviza.maparus.model;

import android.content.Context;
import android.database.Observable;

import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.request.ChangePasswordRequest;
import com.zalviza.maparus.network.model.request.TakePinRequest;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordModel {
    private final ChangePasswordObservable mObservable = new ChangePasswordObservable();
    /**
     * Guards both takePinCode and changePassword. It is set just after the started notification
     * and cleared on every success and failure path.
     */
    private boolean mIsWorking;
    private NetworkError mNetworkError;

    public void takePinCode(final Context context, final String email) {
        if (mIsWorking)
            return;

        mObservable.notifyStarted();
        mIsWorking = true;

        RestClient.takePinCode(context, new TakePinRequest(email))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A non-2xx reply is wrapped in an HttpException and sent through
                        // onFailure, so HTTP errors and transport errors share one path that
                        // clears the flag and records the error.
                        if (!response.isSuccessful()) {
                            onFailure(call, new retrofit2.HttpException(response));
                            return;
                        }
                        // On success the flag is cleared after observers run, so a takePinCode or
                        // changePassword call made from inside onSucceeded is ignored.
                        mObservable.notifySucceeded();
                        mIsWorking = false;
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mIsWorking = false;
                        // Only I/O failures, such as a lost connection, count as NETWORK. An
                        // HttpException from a non-2xx reply, or any other throwable, counts as
                        // BAD_DATA.
                        mNetworkError = t instanceof IOException ? NetworkError.NETWORK : NetworkError.BAD_DATA;
                        mObservable.notifyFailed();
                    }
                });
    }

    /**
     * Sends the email, the PIN and the new password. The outcome reaches the same observers and
     * error field as takePinCode, so observers get the same three events for either step.
     */
    public void changePassword(final Context context, final String email, final String pinCode, final String newPassword) {
        if (mIsWorking)
            return;

        mObservable.notifyStarted();
        mIsWorking = true;

        RestClient.changePassword(context, new ChangePasswordRequest(email, pinCode, newPassword))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!response.isSuccessful()) {
                            onFailure(call, new retrofit2.HttpException(response));
                            return;
                        }
                        mObservable.notifySucceeded();
                        mIsWorking = false;
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mIsWorking = false;
                        mNetworkError = t instanceof IOException ? NetworkError.NETWORK : NetworkError.BAD_DATA;
                        mObservable.notifyFailed();
                    }
                });
    }

    /**
     * Clears the busy flag only. A request already enqueued still runs to completion and notifies
     * observers.
     */
    public void stop() {
        if (mIsWorking) {
            mIsWorking = false;
        }
    }

    /**
     * Replays onStarted to the new observer while a request is in flight, so a screen recreated
     * mid-request shows the busy state again.
     */
    public void registerObserver(final Observer observer) {
        mObservable.registerObserver(observer);

        if (mIsWorking) {
            observer.onStarted(ChangePasswordModel.this);
        }
    }

    public void unregisterObserver(final Observer observer) {
        mObservable.unregisterObserver(observer);
    }

    /**
     * Holds the cause of the most recent failure. It is not reset when a later request succeeds,
     * so it is meaningful only after onFailed.
     */
    public NetworkError getLastError() {
        return mNetworkError;
    }

    private class ChangePasswordObservable extends Observable<Observer> {

        public void notifyStarted() {
            for (Observer observer : mObservers)
                observer.onStarted(ChangePasswordModel.this);
        }

        public void notifySucceeded() {
            for (Observer observer : mObservers)
                observer.onSucceeded(ChangePasswordModel.this);
        }

        public void notifyFailed() {
            for (Observer observer : mObservers)
                observer.onFailed(ChangePasswordModel.this);
        }
    }

    public interface Observer {

        void onStarted(final ChangePasswordModel sender);

        void onSucceeded(final ChangePasswordModel sender);

        void onFailed(final ChangePasswordModel sender);
    }
}
