/*
 * Abstract binding of the inbox media row: static inflate and bind factories, and a public final
 * reference for each view with an id. Every factory ends in ViewDataBinding.inflateInternal or
 * bind with R.layout.item_inbox_media. DataBindingUtil asks the registered mapper which concrete
 * subclass to build for that layout, and that subclass's constructor finds the views and passes
 * them to the protected constructor here. Overloads without a component pass
 * DataBindingUtil.getDefaultComponent().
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.app.adprogressbarlib.AdCircleProgress;
import com.zalviza.maparus.R;
import com.zalviza.maparus.adapter.message.ContextMenuConstraintLayout;

/**
 * Typed view references for item_inbox_media. Each field is assigned once in the constructor and
 * never reassigned.
 */
public abstract class ItemInboxMediaBinding extends ViewDataBinding {
    /**
     * root and attachToRoot behave as in LayoutInflater.inflate: with attachToRoot false, root
     * only supplies the layout params, and the row is not added to it.
     */
    @NonNull
    public static ItemInboxMediaBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemInboxMediaBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates through DataBindingUtil, so the concrete binding comes from the
        // mapper, not from this class.
        return ViewDataBinding.<ItemInboxMediaBinding>inflateInternal(inflater, R.layout.item_inbox_media, root, attachToRoot, component);
    }

    @NonNull
    public static ItemInboxMediaBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the row is inflated detached and gets no layout params from a parent;
        // the overload below passes a null root and false.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemInboxMediaBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<ItemInboxMediaBinding>inflateInternal(inflater, R.layout.item_inbox_media, null, false, component);
    }

    public static ItemInboxMediaBinding bind(@NonNull View view) {
        // Binds a view already inflated from this layout without inflating it again, using the
        // default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemInboxMediaBinding bind(@NonNull View view, @Nullable Object component) {
        // view must be the root of an inflated item_inbox_media layout. The result is cast to
        // this type.
        return (ItemInboxMediaBinding)bind(component, view, R.layout.item_inbox_media);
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
    public final LinearLayout fLayout;

    @NonNull
    public final RecyclerView forwardedMessages;

    /**
     * guideline3 is a ConstraintLayout Guideline, so it only positions its siblings and draws
     * nothing.
     */
    @NonNull
    public final Guideline guideline3;

    @NonNull
    public final TextView messageDate;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final AppCompatImageView msgImage;

    @NonNull
    public final AdCircleProgress progress;

    @NonNull
    public final LinearLayout quoteBox;

    @NonNull
    public final TextView quoteMsg;

    @NonNull
    public final TextView quoteName;

    /**
     * root is typed as the app's ContextMenuConstraintLayout, so callers reach its methods without
     * a cast.
     */
    @NonNull
    public final ContextMenuConstraintLayout root;

    @NonNull
    public final LinearLayout triggerSelect;

    @NonNull
    public final View vvv;

    /**
     * The view parameters follow the alphabetical order of the field names, not their order in the
     * layout, and a subclass must pass them in exactly this order.
     */
    protected ItemInboxMediaBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView arrowInbox, TextView authorName, View background, TextView changedDate,
            RelativeLayout fContainer, LinearLayout fLayout, RecyclerView forwardedMessages,
            Guideline guideline3, TextView messageDate, TextView messageText,
            AppCompatImageView msgImage, AdCircleProgress progress, LinearLayout quoteBox,
            TextView quoteMsg, TextView quoteName, ContextMenuConstraintLayout root,
            LinearLayout triggerSelect, View vvv) {
        // The superclass constructor runs first and keeps the component and the root view; the
        // assignments after it only store references.
        super(_bindingComponent, _root, _localFieldCount);
        this.arrowInbox = arrowInbox;
        this.authorName = authorName;
        this.background = background;
        this.changedDate = changedDate;
        this.fContainer = fContainer;
        this.fLayout = fLayout;
        this.forwardedMessages = forwardedMessages;
        this.guideline3 = guideline3;
        this.messageDate = messageDate;
        this.messageText = messageText;
        this.msgImage = msgImage;
        this.progress = progress;
        this.quoteBox = quoteBox;
        this.quoteMsg = quoteMsg;
        this.quoteName = quoteName;
        this.root = root;
        this.triggerSelect = triggerSelect;
        this.vvv = vvv;
    }
}
