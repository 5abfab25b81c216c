/*
 * Gives typed entry points for the load-next list item. Each inflate overload ends in
 * inflateInternal with R.layout.item_load_next, and bind wraps a view already inflated from that
 * layout. The overloads without a component fill in DataBindingUtil.getDefaultComponent(), so the
 * deprecated component-taking forms do the actual work.
 */
package com.zalviza.maparus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalviza.maparus.R;

public abstract class ItemLoadNextBinding extends ViewDataBinding {
    @NonNull
    public static ItemLoadNextBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemLoadNextBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ItemLoadNextBinding>inflateInternal(inflater, R.layout.item_load_next, root, attachToRoot, component);
    }

    @NonNull
    public static ItemLoadNextBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // view to a hierarchy itself.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemLoadNextBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<ItemLoadNextBinding>inflateInternal(inflater, R.layout.item_load_next, null, false, component);
    }

    public static ItemLoadNextBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemLoadNextBinding bind(@NonNull View view, @Nullable Object component) {
        // The lookup is keyed by R.layout.item_load_next and the result is cast to this type, so
        // the view must come from that layout.
        return (ItemLoadNextBinding)bind(component, view, R.layout.item_load_next);
    }

    /**
     * Holds no view fields; subclasses pass the count of observed fields, which
     * ItemLoadNextBindingImpl passes as 0.
     */
    protected ItemLoadNextBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
