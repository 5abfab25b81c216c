/*
 * Retained headless fragment that keeps one SignUpModel, with its request state and observers,
 * alive while the activity is destroyed and recreated.
 */
package com.zalviza.maparus.fragments.worker;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zalviza.maparus.model.SignUpModel;

public class SignUpWorkerFragment extends Fragment {

    private SignUpModel mSignUpModel = new SignUpModel();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    public SignUpModel getSignUpModel() {
        return mSignUpModel;
    }
}
