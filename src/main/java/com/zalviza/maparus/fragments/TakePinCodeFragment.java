/*
 * Asks for an email address and, once it matches Android's email pattern, passes it to the host
 * activity through TakePinCodeListener. The send button and the keyboard's Send action both go
 * through takePinCode, so they share the same check. The listener is taken when the fragment
 * attaches and cleared when it detaches.
 */
package com.zalviza.maparus.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalviza.maparus.R;

public class TakePinCodeFragment extends Fragment {

    private TakePinCodeListener mListener;
    private EditText mEmail;

    private View.OnClickListener mClickSendEmailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            takePinCode();
        }
    };

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean isConsumed = false;
            // Only the Send action is consumed; returning false for other actions leaves them to
            // the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                takePinCode();
                isConsumed = true;
            }
            return isConsumed;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_take_pin_code, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mEmail = view.findViewById(R.id.email);
        mEmail.setOnEditorActionListener(mEditorActionListener);
        view.findViewById(R.id.send_email).setOnClickListener(mClickSendEmailListener);
    }

    private boolean isValidData() {
        String email = mEmail.getText().toString();
        boolean isValid = false;
        // Empty text also fails the pattern, so a blank field gets the same message as a malformed
        // address.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showMessage(R.string.error_email_incorrect);
        } else {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Takes the listener from getActivity() rather than the context argument, and the cast
        // throws ClassCastException if the host does not implement TakePinCodeListener. onDetach
        // clears it so the old activity is not kept.
        mListener = (TakePinCodeListener) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void takePinCode() {
        if (isValidData()) {
            // Only runs after the check passes, and mListener is set from attach to detach, which
            // covers the time the view can receive clicks.
            mListener.takePinCode(mEmail.getText().toString());
        }
    }

    private void showMessage(int id) {
        Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();
    }

    public interface TakePinCodeListener {
        void takePinCode(String email);
    }
}
