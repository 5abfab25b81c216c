/*
 * Retained headless fragment that keeps one SignInModel, with its request state and observers,
 * alive while the activity is destroyed and recreated.
 */
package com.zalviza.maparus.fragments.worker;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zalviza.maparus.model.SignInModel;

public class SignInWorkerFragment extends Fragment {

    private SignInModel mSignInModel = new SignInModel();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    public SignInModel getSignInModel() {
        return mSignInModel;
    }
}
