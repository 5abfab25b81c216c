/*
 * Shows a message-action menu whose buttons appear only when the matching MessageAction reports
 * itself enabled. onClick maps the pressed button's id to its MessageAction constant, passes that
 * constant to the listener, then dismisses. Enabled state is read only in onCreate, which a Dialog
 * runs once when first created, so later changes to isEnabled do not alter a dialog that already
 * exists.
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
import com.zalviza.maparus.utils.MessageAction;

public class MessageActionsDialog extends Dialog implements View.OnClickListener {

    private OnActionSelectedListener listener;

    public MessageActionsDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

          // Set first, so the lookups by id below find the inflated buttons.
          setContentView(R.layout.dialog_message_actions);
        
        // Make dialog transparent
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        // Show only the enabled actions
        findViewById(R.id.delete_btn).setVisibility(
                MessageAction.DELETE.isEnabled() ? View.VISIBLE : View.GONE);
        // GONE removes a button from layout entirely, so the remaining buttons close up with no
        // gaps.
        findViewById(R.id.edit_btn).setVisibility(
                MessageAction.EDIT.isEnabled() ? View.VISIBLE : View.GONE);
        findViewById(R.id.forward_btn).setVisibility(
                MessageAction.FORWARD.isEnabled() ? View.VISIBLE : View.GONE);
        findViewById(R.id.quote_btn).setVisibility(
                MessageAction.QUOTE.isEnabled() ? View.VISIBLE : View.GONE);
        findViewById(R.id.private_reply_btn).setVisibility(
                MessageAction.PRIVATE_REPLY.isEnabled() ? View.VISIBLE : View.GONE);
        
        // Setup button listeners
        findViewById(R.id.close_btn).setOnClickListener(this);
        // Hidden buttons get listeners too. A GONE view receives no taps, so its branch in onClick
        // stays unreachable while it is hidden.
        findViewById(R.id.delete_btn).setOnClickListener(this);
        findViewById(R.id.edit_btn).setOnClickListener(this);
        findViewById(R.id.forward_btn).setOnClickListener(this);
        findViewById(R.id.quote_btn).setOnClickListener(this);
        findViewById(R.id.private_reply_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        
        // Close is the only branch that reports nothing to the listener.
        if (id == R.id.close_btn) {
            dismiss();
        } else if (id == R.id.delete_btn) {
            // With no listener the action is dropped, but the dialog still closes. The callback
            // always runs before dismiss.
            if (listener != null) listener.onActionSelected(MessageAction.DELETE);
            dismiss();
        } else if (id == R.id.edit_btn) {
            if (listener != null) listener.onActionSelected(MessageAction.EDIT);
            dismiss();
        } else if (id == R.id.forward_btn) {
            if (listener != null) listener.onActionSelected(MessageAction.FORWARD);
            dismiss();
        } else if (id == R.id.quote_btn) {
            if (listener != null) listener.onActionSelected(MessageAction.QUOTE);
            dismiss();
        } else if (id == R.id.private_reply_btn) {
            if (listener != null) listener.onActionSelected(MessageAction.PRIVATE_REPLY);
            dismiss();
        }
    }
    
    /**
     * A later call replaces the earlier listener. Passing null makes every button close the dialog
     * without reporting.
     */
    public void setOnActionSelectedListener(OnActionSelectedListener listener) {
        this.listener = listener;
    }
    
    /**
     * Receives one of the five action constants: DELETE, EDIT, FORWARD, QUOTE or PRIVATE_REPLY.
     */
    public interface OnActionSelectedListener {
        void onActionSelected(MessageAction action);
    }
}
