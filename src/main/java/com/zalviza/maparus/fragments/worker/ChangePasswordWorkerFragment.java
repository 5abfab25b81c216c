/*
 * Headless fragment that keeps one ChangePasswordModel alive across configuration changes, so a
 * password request in flight, its busy flag and its registered observers survive the activity
 * being recreated.
 */
package com.zalviza.maparus.fragments.worker;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zalviza.maparus.model.ChangePasswordModel;

public class ChangePasswordWorkerFragment extends Fragment {

    private ChangePasswordModel mChangePasswordModel = new ChangePasswordModel();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    public ChangePasswordModel getChangePasswordModel() {
        return mChangePasswordModel;
    }
}
