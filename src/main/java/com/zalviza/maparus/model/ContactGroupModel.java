/*
 * Downloads the contact list, stores it as the one ContactsResponse in the default Realm and
 * notifies observers of start, success or failure. startDownloadContacts sends a request only when
 * mIsWork is clear, but it notifies started on every call. The downloaded data goes to Realm, not
 * to observers, which receive only this model as sender.
 */
package com.zalviza.maparus.model;

import android.database.Observable;

import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.response.contacts.ContactsResponse;

import io.realm.Realm;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactGroupModel {
    private final ContactGroupObservable mObservable = new ContactGroupObservable();

    private boolean mIsWork;

    public ContactGroupModel() {
    }

    public void startDownloadContacts() {
        if (!mIsWork) {
            RestClient.getInstance().getContacts().enqueue(new Callback<ContactsResponse>() {
                @Override
                public void onResponse(Call<ContactsResponse> call, Response<ContactsResponse> response) {
                    if (response.isSuccessful()) {
                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        // The stored contacts are deleted and the new response is given id 1
                        // before the copy, so Realm holds exactly one ContactsResponse after the
                        // commit.
                        realm.delete(ContactsResponse.class);
                        response.body().setId(1L);
                        realm.copyToRealmOrUpdate(response.body());
                        realm.commitTransaction();
                        realm.close();
                        mObservable.notifySucceeded();
                    } else {
                        mObservable.notifyFailed();
                    }
                    // Reset after notifying, so a startDownloadContacts call made from inside
                    // succeeded sends no request, though it still notifies started.
                    mIsWork = false;
                }

                @Override
                public void onFailure(Call<ContactsResponse> call, Throwable t) {
                    mIsWork = false;
                    mObservable.notifyFailed();
                }
            });
            // Set only when a request was enqueued. Both callbacks clear it.
            mIsWork = true;
        }
        // Outside the guard, so observers hear started even when the call was ignored because a
        // download was already running.
        mObservable.notifyStarted();
    }

    /**
     * No state is replayed on registration, so an observer added during a download hears only its
     * outcome.
     */
    public void registerObserver(final ContactGroupModel.Observer observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterObserver(final ContactGroupModel.Observer observer) {
        mObservable.unregisterObserver(observer);
    }

    public void stop() {

    }

    /**
     * Sends each event to every registered observer, with this model as sender.
     */
    private class ContactGroupObservable extends Observable<ContactGroupModel.Observer> {

        public void notifyStarted() {
            for (ContactGroupModel.Observer observer : mObservers) {
                observer.started(ContactGroupModel.this);
            }
        }

        public void notifySucceeded() {
            for (ContactGroupModel.Observer observer : mObservers) {
                observer.succeeded(ContactGroupModel.this);
            }
        }

        public void notifyFailed() {
            for (ContactGroupModel.Observer observer : mObservers) {
                observer.failed(ContactGroupModel.this);
            }
        }
    }

    public interface Observer {

        void started(final ContactGroupModel sender);

        void succeeded(final ContactGroupModel sender);

        void failed(final ContactGroupModel sender);

    }
}
