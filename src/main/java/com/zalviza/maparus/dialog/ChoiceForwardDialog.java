/*
 * Shows a transparent-background dialog that asks whether to forward into a new chat or an
 * existing one. onCreate wires all three buttons to the single onClick. onClick reports the choice
 * to the listener set through setOnChoiceSelectedListener, then dismisses. The listener is read at
 * click time, so it may be set before or after the dialog is shown.
 */
package com.zalviza.maparus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalviza.maparus.R;

public class ChoiceForwardDialog extends Dialog implements View.OnClickListener {

    private OnChoiceSelectedListener listener;

    public ChoiceForwardDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view has to be set before the findViewById calls below, or they find
        // nothing.
        setContentView(R.layout.dialog_choice_forwarding);
        
        // Make dialog transparent
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        // Setup button listeners
        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.new_chat_btn).setOnClickListener(this);
        findViewById(R.id.existing_chat_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        
        // Close dismisses without any callback, so the listener cannot tell closing apart from
        // backing out.
        if (id == R.id.close_btn) {
            dismiss();
        } else if (id == R.id.new_chat_btn) {
            // With no listener the choice is dropped, but the dialog still closes. The callback
            // runs before dismiss.
            if (listener != null) {
                listener.onNewChatSelected();
            }
            dismiss();
        } else if (id == R.id.existing_chat_btn) {
            if (listener != null) {
                listener.onExistingChatSelected();
            }
            dismiss();
        }
    }
    
    public void setOnChoiceSelectedListener(OnChoiceSelectedListener listener) {
        this.listener = listener;
    }
    
    /**
     * Exactly one of these methods is called per button press, and neither is called for close.
     */
    public interface OnChoiceSelectedListener {
        void onNewChatSelected();
        void onExistingChatSelected();
    }
}
