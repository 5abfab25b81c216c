/*
 * Signs a user in by chaining three requests: the credential request that returns a token, then
 * the account fetch, then the child list fetch. Each result is saved through RealmHelper before
 * the next request starts. A busy flag keeps one sign-in chain running at a time and is cleared at
 * every terminal branch. Observers are told when the chain starts and whether it ends in success
 * or failure, and getError then gives the failure kind.
 */
package com.zalviza.maparus.model;

import android.content.Context;
import android.database.Observable;
import android.util.Log;

import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.database.model.Account;
import com.zalviza.maparus.database.model.Token;
import com.zalviza.maparus.firebase.AppFirebaseInstanceIDManager;
import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.request.SignInRequest;
import com.zalviza.maparus.network.model.response.child.ChildListResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInModel {

    public interface Observer {
        void onSignInStarted(SignInModel model);

        void onSignInSucceeded(SignInModel model);

        void onSignInFailed(SignInModel model);
    }

    private NetworkError mError;

    private boolean mIsWorking;

    private final SignInObservable mObservable = new SignInObservable();
    private Context context;


    public void signIn(Context context, String email, String password , String appType, String version) {
        // Ignored while a previous chain has not finished.
        if (mIsWorking) {
            return;
        }

        mObservable.notifyStarted();

        mIsWorking = true;

        // Both tokens stay null unless the Firebase manager reports a saved token, and the request
        // then carries no device tokens.
        String newToken = null;
        String oldToken = null;
        if (AppFirebaseInstanceIDManager.getInstance(context).isTokenSaved()) {
            newToken = AppFirebaseInstanceIDManager.getInstance(context).getNewToken();
            oldToken = AppFirebaseInstanceIDManager.getInstance(context).getOldToken();
        }
        Log.e("SignInModel", "signIn");
        RestClient.signIn(context,
                new SignInRequest(email, password, newToken, oldToken, appType,version)).enqueue(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                if (response.isSuccessful()) {

                    // The client is given the returned token before getInstance is used for the
                    // account and child list calls below. The token is also saved before those
                    // calls are queued.
                    RestClient.init(response.body().getToken());

                    RealmHelper.saveToken(response.body());

                    RestClient.getInstance().getAccount().enqueue(new Callback<Account>() {
                        @Override
                        public void onResponse(Call<Account> call, Response<Account> response) {
                            if (response.isSuccessful()) {
                                RealmHelper.saveAccount(response.body());

                                RestClient.getInstance().getChildList().enqueue(new Callback<ChildListResponse>() {
                                    @Override
                                    public void onResponse(Call<ChildListResponse> call, Response<ChildListResponse> response) {
                                        if (!response.isSuccessful()) {
                                            // Routes an HTTP error status into the same failure
                                            // path. An HttpException is not an IOException, so it
                                            // is recorded as BAD_DATA.
                                            onFailure(call, new retrofit2.HttpException(response));
                                            return;
                                        }
                                        RealmHelper.saveChildList(response.body());
                                        // The flag is cleared before notifying here, so an
                                        // observer that starts a new sign-in from
                                        // onSignInSucceeded is not ignored.
                                        mIsWorking = false;
                                        mObservable.notifySucceeded();
                                    }

                                    @Override
                                    public void onFailure(Call<ChildListResponse> call, Throwable t) {
                                        mIsWorking = false;
                                        // Transport failures arrive as IOException and map to
                                        // NETWORK; any other throwable maps to BAD_DATA.
                                        mError = t instanceof IOException ? NetworkError.NETWORK : NetworkError.BAD_DATA;
                                        mObservable.notifyFailed();
                                    }
                                });
                            } else {
                                // A non-success status on the account call ends the chain without
                                // fetching the child list, and the token saved above stays stored.
                                mError = NetworkError.BAD_DATA;
                                mObservable.notifyFailed();
                                mIsWorking = false;
                            }
                        }

                        @Override
                        public void onFailure(Call<Account> call, Throwable t) {
                            mIsWorking = false;
                            mError = t instanceof IOException ? NetworkError.NETWORK : NetworkError.BAD_DATA;
                            mObservable.notifyFailed();
                        }
                    });
                } else {
                    mError = NetworkError.BAD_DATA;
                    mObservable.notifyFailed();
                    mIsWorking = false;
                }
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                mError = t instanceof IOException ? NetworkError.NETWORK : NetworkError.BAD_DATA;
                t.printStackTrace();
                mObservable.notifyFailed();
                mIsWorking = false;
            }
        });
    }

    public void stopSignIn() {
        // Only clears the busy flag so signIn can run again. Requests already queued are not
        // cancelled, and their callbacks still set the error and notify observers.
        if (mIsWorking) {
            mIsWorking = false;
        }
    }

    /**
     * Replays onSignInStarted to an observer that registers while a chain is running.
     */
    public void registerObserver(Observer observer) {
        mObservable.registerObserver(observer);

        if (mIsWorking) {
            observer.onSignInStarted(this);
        }
    }

    public void unregisterObserver(Observer observer) {
        mObservable.unregisterObserver(observer);
    }

    public NetworkError getError() {
        return mError;
    }

    private class SignInObservable extends Observable<Observer> {

        public void notifyStarted() {
            for (Observer observer : mObservers) {
                observer.onSignInStarted(SignInModel.this);
            }
        }

        public void notifySucceeded() {
            for (Observer observer : mObservers) {
                observer.onSignInSucceeded(SignInModel.this);
            }
        }

        public void notifyFailed() {
            for (Observer observer : mObservers) {
                observer.onSignInFailed(SignInModel.this);
            }
        }

    }

}
