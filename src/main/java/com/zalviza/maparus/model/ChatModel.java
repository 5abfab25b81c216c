/*
 * Loads the chat thread list page by page and mirrors it into the default Realm, telling observers
 * when a load starts, succeeds or fails. startDownloadChatList deletes all stored threads, items
 * and members before writing the fetched page. startDownloadNextChatList writes the next page
 * without deleting anything and signals successAdd instead of succeeded. Both send the cursor held
 * in next, which each successful response advances, and both share the mIsWork flag that blocks
 * overlapping requests.
 */
package com.zalviza.maparus.model;

import android.database.Observable;
import android.text.TextUtils;

import com.zalviza.maparus.network.RestClient;
import com.zalviza.maparus.network.model.response.threads.MemberChat;
import com.zalviza.maparus.network.model.response.threads.ThreadItem;
import com.zalviza.maparus.network.model.response.threads.ThreadsResponse;

import io.realm.Realm;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatModel {

    private static final String TAG = ChatModel.class.getSimpleName();

    private final ChatModelObservable mObservable = new ChatModelObservable();

    private boolean mIsWork;
    /**
     * Cursor passed unchanged to getThreads. It is replaced by the digits of each successful
     * response's next link and reset through setNext.
     */
    private String next;

    public ChatModel() {
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public void startDownloadChatList() {
        if (!mIsWork) {
            RestClient.getInstance().getThreads(next).enqueue(new Callback<ThreadsResponse>() {
                @Override
                public void onResponse(Call<ThreadsResponse> call, Response<ThreadsResponse> response) {
                    if (response.isSuccessful()) {
                        // The new cursor is computed first but stored only after the Realm commit,
                        // so an exception during the write leaves the old cursor in place.
                        String page = getNextPage(response.body().getNext());

                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        // Clears all three thread tables first, so the first page replaces the
                        // stored list instead of merging with earlier results.
                        realm.delete(ThreadsResponse.class);
                        realm.delete(ThreadItem.class);
                        realm.delete(MemberChat.class);
                        // The response is always stored under id 1, so the delete-then-copy leaves
                        // a single ThreadsResponse record.
                        response.body().setId(getIdResponse());
                        realm.copyToRealmOrUpdate(response.body());
                        realm.commitTransaction();
                        realm.close();
                        setNext(page);
                        mObservable.notifySucceeded();
                    } else {
                        mObservable.notifyFailed();
                    }
                    mIsWork = false;
                }

                @Override
                public void onFailure(Call<ThreadsResponse> call, Throwable t) {
                    mIsWork = false;
                    mObservable.notifyFailed();
                }
            });
            // Set only when a request was enqueued. Both callbacks clear it.
            mIsWork = true;
        }
        // Outside the guard, so started is sent on every call, even when a request is already
        // running and no new one is made.
        mObservable.notifyStarted();
    }

    public void startDownloadNextChatList() {
        if (!mIsWork) {
            RestClient.getInstance().getThreads(next).enqueue(new Callback<ThreadsResponse>() {
                @Override
                public void onResponse(Call<ThreadsResponse> call, Response<ThreadsResponse> response) {
                    if (response.isSuccessful()) {
                        String page = getNextPage(response.body().getNext());
                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        // Nothing is deleted here. The page is written with copyToRealmOrUpdate
                        // under the same id 1 the first page used.
                        response.body().setId(getIdResponse());
                        realm.copyToRealmOrUpdate(response.body());
                        realm.commitTransaction();
                        realm.close();
                        setNext(page);
                        // Sends successAdd rather than succeeded, so observers can tell an added
                        // page from a fresh list.
                        mObservable.notifySucceededAdd();
                    } else {
                        mObservable.notifyFailed();
                    }
                    mIsWork = false;
                }

                @Override
                public void onFailure(Call<ThreadsResponse> call, Throwable t) {
                    mIsWork = false;
                    mObservable.notifyFailed();
                }
            });
            mIsWork = true;
        }
        mObservable.notifyStarted();
    }

    public void registerObserver(final Observer observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterObserver(final Observer observer) {
        mObservable.unregisterObserver(observer);
    }

    /**
     * Keeps only the digits of the server's next link, e.g. "threads?page=3" gives "3". A null
     * link, or one with no digits, gives null. All digit runs are joined, so "a=1&page=2" gives
     * "12".
     */
    private String getNextPage(String next) {
        if (next == null) return null;

        String page = next.replaceAll("[^0-9]+", "");
        return !TextUtils.isEmpty(page)
                ? page
                : null;
    }

    /**
     * Fixed id, so every stored thread list lands on the same record.
     */
    private int getIdResponse() {
        return 1;
    }

    /**
     * Sends each event to every registered observer, with this model as sender.
     */
    private class ChatModelObservable extends Observable<Observer> {

        public void notifyStarted() {
            for (Observer observer : mObservers) {
                observer.started(ChatModel.this);
            }
        }

        public void notifySucceeded() {
            for (Observer observer : mObservers) {
                observer.succeeded(ChatModel.this);
            }
        }

        public void notifySucceededAdd() {
            for (Observer observer : mObservers) {
                observer.successAdd(ChatModel.this);
            }
        }

        public void notifyFailed() {
            for (Observer observer : mObservers) {
                observer.failed(ChatModel.this);
            }
        }
    }

    public interface Observer {

        void started(final ChatModel sender);

        void succeeded(final ChatModel sender);

        void successAdd(final ChatModel sender);

        void failed(final ChatModel sender);

    }
}
