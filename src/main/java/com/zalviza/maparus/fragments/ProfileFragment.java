/*
 * Shows the stored account read-only. It reads the first Account from the default Realm and fills
 * the name, last name, email and phone views, loads the photo with Picasso, and shows the name of
 * the app's current language from R.array.items_language. It also makes the politic view open
 * R.string.politic_url in a browser and adds the profile_edit options menu.
 */
package com.zalviza.maparus.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalviza.maparus.R;
import com.zalviza.maparus.app.App;
import com.zalviza.maparus.database.model.Account;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmResults;

public class ProfileFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile_edit, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Account> results = realm.where(Account.class).findAll();
        // With no stored account the Realm is closed and the method returns early, leaving the
        // photo, language and politic views as the layout defines them.
        if (results == null || results.isEmpty()) {
            realm.close();
            return;
        }
        Account account = results.first();
        bindInfo(view.findViewById(R.id.name), account.getFirstName());
        bindInfo(view.findViewById(R.id.last_name), account.getLastName());
        bindInfo(view.findViewById(R.id.email), account.getEmail());
        bindInfo(view.findViewById(R.id.phone), account.getPhone());
        ImageView photo = view.findViewById(R.id.photo);
        // The URL is read out before realm.close(), since a managed Realm object can no longer be
        // read once its Realm is closed.
        String urlImage = account.getUrlImage();
        realm.close();
        if (!TextUtils.isEmpty(urlImage)) {
            // The white drawable is shown while Picasso loads the image, and no load is started
            // for an empty URL.
            Picasso.get().load(urlImage).placeholder(R.drawable.white).into(photo);
        }

        TextView languageText = view.findViewById(R.id.language);
        final TextView politic = view.findViewById(R.id.politic);

        // The null check lets a layout leave out the politic view.
        if (politic != null) {
            politic.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.politic_url)));
                            startActivity(browserIntent);
                        }
                    }
            );
        }

        // Uses the same index mapping as the ProfileEditFragment spinner: in the two-item list
        // Russian is at 0 and English at 1, and in the full list Russian is at 5. A language not
        // listed for the array in use leaves the text as the layout sets it.
        App.SUPPORTED_LANGUAGES currentLang = App.getLanguage(getActivity());

        String[] languageItems = getResources().getStringArray(R.array.items_language);


        if (languageItems.length == 2) {
            switch (currentLang) {
                case en:
                    bindInfo(languageText, languageItems[1]);
                    break;
                case ru:
                    bindInfo(languageText, languageItems[0]);
                    break;
            }
        } else {
            switch (currentLang) {
                case en:
                    bindInfo(languageText, languageItems[0]);
                    break;
                case ru:
                    bindInfo(languageText, languageItems[5]);
                    break;
                case lv:
                    bindInfo(languageText, languageItems[1]);
                    break;
                case pl:
                    bindInfo(languageText, languageItems[2]);
                    break;
                case de:
                    bindInfo(languageText, languageItems[3]);
                    break;
                case nb:
                    bindInfo(languageText, languageItems[4]);
                    break;
                case lt:
                    bindInfo(languageText, languageItems[6]);
                    break;
            }
        }


    }

    /**
     * An empty value hides the row completely (GONE) instead of showing a blank field.
     */
    private void bindInfo(TextView text, String value) {
        if (TextUtils.isEmpty(value)) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(value);
        }
    }
}
