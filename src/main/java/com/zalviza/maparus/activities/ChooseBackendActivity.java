/*
 * Lets a user who enters a fixed passphrase switch a stored backend choice between two values.
 * onCreate reads the saved int from a private preferences file, checks the matching radio button
 * and hides the choices. onClick compares the passphrase and then either reveals the choices
 * through showManager or closes the screen. The radio group's listener then writes 0 or 1 on each
 * change.
 */
package com.zalviza.maparus.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalviza.maparus.R;

public class ChooseBackendActivity extends AppCompatActivity implements View.OnClickListener {

    public final static String BACKEND = "backend";
    /**
     * Key for the stored choice inside the preferences file named by BACKEND: 0 goes with the
     * production button and 1 with the development button.
     */
    public final static String BACKEND_HOST = "backend_host";

    private EditText pass;
    private Button unlock;
    private TextView info;
    private RadioButton prod;
    private RadioButton dev;
    private RadioGroup backendGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_backend);

        pass = findViewById(R.id.pass);
        unlock = findViewById(R.id.unlock);
        info = findViewById(R.id.info);
        backendGroup = findViewById(R.id.radioGroup);
        prod = findViewById(R.id.radio_prod);
        dev = findViewById(R.id.radio_dev);

        unlock.setOnClickListener(this);

        final SharedPreferences prefs = getSharedPreferences(BACKEND, Context.MODE_PRIVATE);
        // With no stored value the default 0 checks the production button; a value other than 0 or
        // 1 leaves both buttons unchecked.
        int backend = prefs.getInt(BACKEND_HOST, 0);
        // The saved choice is checked before the group listener is attached below, so restoring it
        // does not write it back.
        if (backend == 0) prod.setChecked(true);
        else if (backend == 1) dev.setChecked(true);

        info.setVisibility(View.GONE);
        backendGroup.setVisibility(View.GONE);

        // Each change is saved at once with apply(), with no separate save step. The group stays
        // hidden until showManager() runs.
        backendGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_dev) {
                    prefs.edit().putInt(BACKEND_HOST, 1).apply();
                } else if (checkedId == R.id.radio_prod) {
                    prefs.edit().putInt(BACKEND_HOST, 0).apply();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == unlock) {
            // The match is exact and case-sensitive; any other text, including an empty field,
            // finishes the activity.
            if (pass.getText().toString().equals("ImCamel")) {
                showManager();
            } else {
                finish();
            }
        }
    }

    private void showManager() {
        unlock.setVisibility(View.GONE);
        pass.setVisibility(View.GONE);
        info.setVisibility(View.VISIBLE);
        backendGroup.setVisibility(View.VISIBLE);
    }
}
