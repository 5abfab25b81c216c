/*
 * Registers a new account by sending email, password and an optional photo as a multipart request.
 * The request is started from an AsyncTask that only queues the call. The Retrofit callback
 * reports success or failure to observers and clears the busy flag; onPostExecute clears it only
 * when queueing threw. stopSignUp cancels the task and clears the flag, and getLastError gives the
 * failure kind from a failed attempt.
 */
package com.zalviza.maparus.model;

import android.content.Context;
import android.database.Observable;
import android.os.AsyncTask;

import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.response.SignUpResponse;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class SignUpModel {

    private NetworkError mError;

    private boolean mIsWorking;

    /**
     * Task of the latest signUp call; stopSignUp cancels it.
     */
    private SignUpTask mSignUpTask;

    private final SignUpObservable mObservable = new SignUpObservable();

    public void signUp(Context context, String email, String password, File photo) {
        if (mIsWorking) {
            return;
        }

        mObservable.notifyStarted();

        mIsWorking = true;

        mSignUpTask = new SignUpTask(context, email, password, photo);
        mSignUpTask.execute();
    }

    public void stopSignUp() {
        if (mIsWorking) {
            // Cancelling the AsyncTask has no effect on a request it has already queued, so that
            // request's callback may still notify observers afterwards.
            mSignUpTask.cancel(true);
            mIsWorking = false;
        }
    }

    public void registerObserver(Observer observer) {
        mObservable.registerObserver(observer);

        if (mIsWorking) {
            observer.onSignUpStarted(this);
        }
    }

    public void unregisterObserver(Observer observer) {
        mObservable.unregisterObserver(observer);
    }

    public NetworkError getLastError() {
        return mError;
    }

    public interface Observer {
        void onSignUpStarted(SignUpModel model);

        void onSignUpSucceeded(SignUpModel model);

        void onSignUpFailed(SignUpModel model);
    }

    private class SignUpObservable extends Observable<Observer> {

        public void notifyStarted() {
            for (Observer observer : mObservers) {
                observer.onSignUpStarted(SignUpModel.this);
            }
        }

        public void notifySucceeded() {
            for (Observer observer : mObservers) {
                observer.onSignUpSucceeded(SignUpModel.this);
            }
        }

        public void notifyFailed() {
            for (Observer observer : mObservers) {
                observer.onSignUpFailed(SignUpModel.this);
            }
        }

    }

    private class SignUpTask extends AsyncTask<Void, Void, Boolean> {

        private String mEmail;
        private String mPassword;
        private Context context;
        private MultipartBody.Part part;

        public SignUpTask(Context context, String email, String password, File photo) {
            mEmail = email;
            this.context = context;
            mPassword = password;
            if (photo != null) part = MultipartBody.Part.createFormData("photo", photo.getName(),
                    RequestBody.create(MediaType.parse("image/*"), photo));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // enqueue returns as soon as the call is queued, so doInBackground finishes before
                // the server answers, and true only means queueing did not throw.
                RestClient.signUp(context, mEmail, mPassword,part)
                        .enqueue(new Callback<SignUpResponse>() {
                            @Override
                            public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                                if (response.isSuccessful()) {
                                    // Success is judged by the HTTP status alone; the response
                                    // body is not read.
                                    mObservable.notifySucceeded();
                                } else {
                                    mError = NetworkError.BAD_DATA;
                                    mObservable.notifyFailed();
                                }

                                mIsWorking = false;
                            }

                            @Override
                            public void onFailure(Call<SignUpResponse> call, Throwable t) {
                                mIsWorking = false;

                                // A throwable that is neither an HttpException nor an IOException
                                // leaves mError at whatever an earlier failure set, which is null
                                // if none occurred.
                                if (t instanceof HttpException) {
                                    mError = NetworkError.BAD_DATA;
                                }

                                if (t instanceof IOException) {
                                    mError = NetworkError.NETWORK;
                                }

                                mObservable.notifyFailed();
                            }
                        });

                return true;
            } catch (Throwable error) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // A queued request clears the flag in its callback.
            if (!success) {
                mIsWorking = false;
            }
        }

    }

}
