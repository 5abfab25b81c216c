/*
 * Shows a form for a PIN code and a new password, checks that both are filled in, and hands them
 * to the host activity through ChangePasswordListener. The confirm button and the keyboard's send
 * action both lead to the same check-and-submit path. An empty field shows a toast instead of
 * submitting. The listener is taken from the activity in onAttach and cleared in onDetach, so
 * submission reaches the activity only while the fragment is attached.
 */
package com.zalviza.maparus.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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

public class ChangePasswordFragment extends Fragment {

    private EditText mPinCode;
    private EditText mNewPassword;

    private ChangePasswordListener mListener;

    private View.OnClickListener mChangePasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changePassword();
        }
    };

    /**
     * Reacts only to IME_ACTION_SEND. Returning false for other actions lets the system apply its
     * default handling.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                changePassword();
                handled = true;
            }
            return handled;
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mPinCode = view.findViewById(R.id.pin_code);

        mNewPassword = view.findViewById(R.id.new_password);
        mNewPassword.setOnEditorActionListener(mEditorActionListener);

        View confirmButton = view.findViewById(R.id.confirm_new_password);
        confirmButton.setOnClickListener(mChangePasswordClickListener);
    }

    /**
     * The PIN is checked first, so when both fields are empty only the PIN error is shown. Returns
     * true only when neither field is empty. Input made only of spaces counts as filled, since
     * TextUtils.isEmpty checks only the length.
     */
    private boolean isValidData() {
        String pinCode = mPinCode.getText().toString();
        String newPassword = mNewPassword.getText().toString();

        boolean isValid = false;
        if (TextUtils.isEmpty(pinCode)) {
            showMessage(R.string.error_empty_pin);

        } else if (TextUtils.isEmpty(newPassword)) {
            showMessage(R.string.error_empty_password);

        } else {
            isValid = true;
        }

        return isValid;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement ChangePasswordListener. The listener is read from
        // getActivity() rather than from the passed context.
        mListener = (ChangePasswordListener) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void changePassword() {
        if (isValidData()) {
            // The fields are read again after validation, so the values sent are the ones just
            // checked.
            mListener.changePassword(mPinCode.getText().toString(), mNewPassword.getText().toString());
        }
    }

    private void showMessage(int messageId) {
        Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Create interaction with result from fragment to activity
     */
    public interface ChangePasswordListener {

        /**
         * Called to change the password with the entered data.
         *
         * @param pinCode   pin code
         * @param password password
         */
        void changePassword(String pinCode, String password);
    }
}
