/*
 * Fragment that owns one ContactGroupModel, created with the fragment, and hands that same
 * instance to every caller of getModel.
 */
package com.zalviza.maparus.fragments.worker;

import androidx.fragment.app.Fragment;

import com.zalviza.maparus.model.ContactGroupModel;

public class ContactGroupWorker extends Fragment {

    private ContactGroupModel mModel = new ContactGroupModel();

    public ContactGroupModel getModel() {
        return mModel;
    }
}
