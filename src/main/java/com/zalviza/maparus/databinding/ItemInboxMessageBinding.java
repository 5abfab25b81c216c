/*
 * Gives typed access to the views of one item_inbox_message layout instance. The two-argument
 * inflate and one-argument bind pass DataBindingUtil.getDefaultComponent() to their deprecated
 * overloads; the three-argument inflate passes it to the four-argument form. Those overloads hand
 * the layout id to ViewDataBinding, which builds the concrete binding
 * (ItemInboxMessageBindingImpl). The concrete binding maps the layout's tagged views into slots
 * and passes them to the protected constructor, which stores each in a final field. After
 * construction the fields are never reassigned, so a binding keeps pointing at the views it was
 * built with.
 */
package com.zalviza.maparus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviza.maparus.R;
import com.zalviza.maparus.adapter.message.ContextMenuConstraintLayout;

/**
 * Typed view references for item_inbox_message. It matches the media variant without fLayout,
 * msgImage and progress.
 */
public abstract class ItemInboxMessageBinding extends ViewDataBinding {
    /**
     * Use this form inside a RecyclerView adapter with the parent as root and false, so the item
     * gets the parent's layout params without being attached yet.
     */
    @NonNull
    public static ItemInboxMessageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemInboxMessageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Builds the views and this binding together. root supplies layout params and, with
        // attachToRoot true, becomes the parent.
        return ViewDataBinding.<ItemInboxMessageBinding>inflateInternal(inflater, R.layout.item_inbox_message, root, attachToRoot, component);
    }

    /**
     * The returned root has no parent, so its layout params are set only when a caller adds it to
     * one.
     */
    @NonNull
    public static ItemInboxMessageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemInboxMessageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates detached, so no parent supplies layout params.
        return ViewDataBinding.<ItemInboxMessageBinding>inflateInternal(inflater, R.layout.item_inbox_message, null, false, component);
    }

    /**
     * The view must already be inflated from item_inbox_message, for example by a plain
     * LayoutInflater call, since the cast in the next overload assumes that layout.
     */
    public static ItemInboxMessageBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemInboxMessageBinding bind(@NonNull View view, @Nullable Object component) {
        // view must be the root of an inflated item_inbox_message layout.
        return (ItemInboxMessageBinding)bind(component, view, R.layout.item_inbox_message);
    }

    @NonNull
    public final ImageView arrowInbox;

    @NonNull
    public final TextView authorName;

    @NonNull
    public final View background;

    @NonNull
    public final TextView changedDate;

    @NonNull
    public final RelativeLayout fContainer;

    @NonNull
    public final RecyclerView forwardedMessages;

    @NonNull
    public final Guideline guideline3;

    @NonNull
    public final TextView messageDate;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final LinearLayout quoteBox;

    @NonNull
    public final TextView quoteMsg;

    @NonNull
    public final TextView quoteName;

    /**
     * Holds the layout root view, typed as ContextMenuConstraintLayout.
     */
    @NonNull
    public final ContextMenuConstraintLayout root;

    @NonNull
    public final LinearLayout triggerSelect;

    /**
     * Typed as a plain View, so only View methods are available on it without a cast.
     */
    @NonNull
    public final View vvv;

    /**
     * Parameters are in field-name order and must match the subclass's argument list. The many
     * TextView parameters can be swapped without any compile error.
     */
    protected ItemInboxMessageBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView arrowInbox, TextView authorName, View background, TextView changedDate,
            RelativeLayout fContainer, RecyclerView forwardedMessages, Guideline guideline3,
            TextView messageDate, TextView messageText, LinearLayout quoteBox, TextView quoteMsg,
            TextView quoteName, ContextMenuConstraintLayout root, LinearLayout triggerSelect,
            View vvv) {
        // The local field count tells ViewDataBinding how many observable fields to track; the
        // concrete binding passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.arrowInbox = arrowInbox;
        this.authorName = authorName;
        this.background = background;
        this.changedDate = changedDate;
        this.fContainer = fContainer;
        this.forwardedMessages = forwardedMessages;
        this.guideline3 = guideline3;
        this.messageDate = messageDate;
        this.messageText = messageText;
        this.quoteBox = quoteBox;
        this.quoteMsg = quoteMsg;
        this.quoteName = quoteName;
        // The root field is set from its own parameter, separate from _root given to super; the
        // concrete binding fills both from slot 0 of the layout, so they refer to the same view.
        this.root = root;
        this.triggerSelect = triggerSelect;
        this.vvv = vvv;
    }
}
