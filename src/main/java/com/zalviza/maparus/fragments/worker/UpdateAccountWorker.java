/*
 * Retained headless fragment that keeps one UpdateAccountModel alive across configuration changes,
 * so an account update in progress and its observers are not lost.
 */
package com.zalviza.maparus.fragments.worker;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zalviza.maparus.model.UpdateAccountModel;

public class UpdateAccountWorker extends Fragment {

    private UpdateAccountModel mUpdateAccountModel = new UpdateAccountModel();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public UpdateAccountModel getUpdateAccountModel() {
        return mUpdateAccountModel;
    }
}
