/*
 * Gives typed access to the views of the item_inbox_other layout. Each inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.item_inbox_other, and the bind overloads wrap a
 * view already inflated from that layout. Overloads without a component pass
 * DataBindingUtil.getDefaultComponent(). Since this class is abstract, any instance returned is a
 * subclass. Its constructor hands every view to this one, so the fields are ready as soon as
 * inflate or bind returns.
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
 * Typed holder for the views of item_inbox_other. Every field is final and set once in the
 * constructor, so a binding always points at the views of the one layout instance it was built
 * from.
 */
public abstract class ItemInboxOtherBinding extends ViewDataBinding {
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
  public final RelativeLayout fileDescription;

  @NonNull
  public final TextView fileName;

  @NonNull
  public final TextView fileSize;

  @NonNull
  public final RecyclerView forwardedMessages;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final ImageView iconMsg;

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

  @NonNull
  public final ContextMenuConstraintLayout root;

  @NonNull
  public final LinearLayout triggerSelect;

  @NonNull
  public final View vvv;

  /**
   * The views are positional arguments, and many share a type (several TextView, LinearLayout and
   * RelativeLayout ones). Passing two of the same type in swapped order still compiles, but each
   * field is then bound to the other's view.
   */
  protected ItemInboxOtherBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView arrowInbox, TextView authorName, View background, TextView changedDate,
      RelativeLayout fContainer, LinearLayout fLayout, RelativeLayout fileDescription,
      TextView fileName, TextView fileSize, RecyclerView forwardedMessages, Guideline guideline3,
      ImageView iconMsg, TextView messageDate, TextView messageText, LinearLayout quoteBox,
      TextView quoteMsg, TextView quoteName, ContextMenuConstraintLayout root,
      LinearLayout triggerSelect, View vvv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.arrowInbox = arrowInbox;
    this.authorName = authorName;
    this.background = background;
    this.changedDate = changedDate;
    this.fContainer = fContainer;
    this.fLayout = fLayout;
    this.fileDescription = fileDescription;
    this.fileName = fileName;
    this.fileSize = fileSize;
    this.forwardedMessages = forwardedMessages;
    this.guideline3 = guideline3;
    this.iconMsg = iconMsg;
    this.messageDate = messageDate;
    this.messageText = messageText;
    this.quoteBox = quoteBox;
    this.quoteMsg = quoteMsg;
    this.quoteName = quoteName;
    this.root = root;
    this.triggerSelect = triggerSelect;
    this.vvv = vvv;
  }

  /**
   * root lends the inflated view its layout params; with attachToRoot true the view is also added
   * to root, as with LayoutInflater.inflate.
   */
  @NonNull
  public static ItemInboxOtherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemInboxOtherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemInboxOtherBinding>inflateInternal(inflater, R.layout.item_inbox_other, root, attachToRoot, component);
  }

  /**
   * Same as passing a null root and false: the returned view is not attached and takes no layout
   * params from a parent.
   */
  @NonNull
  public static ItemInboxOtherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated form that inflates without a parent, like the one-argument inflate, but with a
   * component the caller gives.
   */
  @NonNull
  @Deprecated
  public static ItemInboxOtherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemInboxOtherBinding>inflateInternal(inflater, R.layout.item_inbox_other, null, false, component);
  }

  /**
   * Wraps a view inflated elsewhere rather than inflating a new one, using the default component
   * as the one- and three-argument inflate overloads do.
   */
  public static ItemInboxOtherBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemInboxOtherBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an item_inbox_other layout; the cast assumes that layout.
    return (ItemInboxOtherBinding)bind(component, view, R.layout.item_inbox_other);
  }
}
