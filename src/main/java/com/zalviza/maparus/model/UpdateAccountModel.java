/*
 * Sends edited account fields to the server, attaching the logo as a multipart photo when one is
 * given, and stores the returned account through RealmHelper. One shared callback serves both
 * request variants. It notifies observers of success or failure and clears the busy flag that
 * keeps a single update running.
 */
package com.zalviza.maparus.model;

import android.database.Observable;

import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.database.model.Account;
import com.zalviza.maparus.network.RestClient;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateAccountModel {

    private NetworkError mError;

    private boolean mIsWorking;

    private final UpdateAccountObservable mObservable = new UpdateAccountObservable();

    public void update(String firstName, String lastName, String email, File logo, String postCode) {
        if (mIsWorking) {
            return;
        }

        mObservable.notifyStarted();

        mIsWorking = true;

        // Shared by both updateAccount calls below, so the outcome handling is the same with or
        // without a logo.
        Callback<Account> callback = new Callback<Account>() {
            @Override
            public void onResponse(Call<Account> call, Response<Account> response) {
                if (response.isSuccessful()) {
                    RealmHelper.saveAccount(response.body());
                    // Observers are notified before the flag is cleared at the end of this method,
                    // so an update started from onUpdateSucceeded is ignored.
                    mObservable.notifySucceeded();
                } else {
                    mIsWorking = false;
                    mError = NetworkError.BAD_DATA;
                    mObservable.notifyFailed();
                }

                mIsWorking = false;
            }

            @Override
            public void onFailure(Call<Account> call, Throwable t) {
                mIsWorking = false;
                // Every failure, including transport errors, is recorded as BAD_DATA; NETWORK is
                // never set in this class.
                mError = NetworkError.BAD_DATA;
                mObservable.notifyFailed();
            }
        };
        if (logo != null) {

            MultipartBody.Part image = MultipartBody.Part.createFormData("photo", logo.getName(),
                    RequestBody.create(MediaType.parse("image/*"), logo));
            RestClient.getInstance().updateAccount(firstName, lastName, email, postCode, image).enqueue(callback);
        } else
            RestClient.getInstance().updateAccount(firstName, lastName, email, postCode).enqueue(callback);
    }

    public void stopUpdate() {
        // Only clears the flag. The queued request is not cancelled, so its callback still saves
        // the account and notifies observers.
        if (mIsWorking) {
            mIsWorking = false;
        }
    }

    public void registerObserver(Observer observer) {
        mObservable.registerObserver(observer);

        // Replays onUpdateStarted to an observer attached mid-request.
        if (mIsWorking) {
            observer.onUpdateStarted(this);
        }
    }

    public void unregisterObserver(Observer observer) {
        mObservable.unregisterObserver(observer);
    }

    public NetworkError getLastError() {
        return mError;
    }

    public interface Observer {
        void onUpdateStarted(UpdateAccountModel model);

        void onUpdateSucceeded(UpdateAccountModel model);

        void onUpdateFailed(UpdateAccountModel model);
    }

    private class UpdateAccountObservable extends Observable<Observer> {

        public void notifyStarted() {
            for (Observer observer : mObservers) {
                observer.onUpdateStarted(UpdateAccountModel.this);
            }
        }

        public void notifySucceeded() {
            for (Observer observer : mObservers) {
                observer.onUpdateSucceeded(UpdateAccountModel.this);
            }
        }

        public void notifyFailed() {
            for (Observer observer : mObservers) {
                observer.onUpdateFailed(UpdateAccountModel.this);
            }
        }

    }

}
