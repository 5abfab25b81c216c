// Stand-in for Google Play services' task listener (the tasks library ships with Play services).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
