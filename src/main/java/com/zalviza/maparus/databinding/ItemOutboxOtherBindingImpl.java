/*
 * Finds the layout's views by id once, at construction, and hands them to the parent constructor.
 * A static table maps each view id to a slot in the array that mapBindings fills, and the private
 * constructor reads those slots by position; slot 0 holds the outer view. The layout declares no
 * variables or observable fields, so a single dirty flag only records whether a rebind is pending.
 * invalidateAll sets that flag, executeBindings clears it, and hasPendingBindings reports it.
 */
package com.zalviza.maparus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zalviza.maparus.R;

public class ItemOutboxOtherBindingImpl extends ItemOutboxOtherBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so mapBindings only has to resolve the ids listed below.
        sIncludes = null;
        // Slots 1 to 19 go to views with ids; slot 0 is left for the outer view. For example,
        // changed_date lands in slot 17, which the constructor passes as the changedDate argument.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.arrow_inbox, 1);
        sViewsWithIds.put(R.id.author_name, 2);
        sViewsWithIds.put(R.id.background, 3);
        sViewsWithIds.put(R.id.f_layout, 4);
        sViewsWithIds.put(R.id.f_container, 5);
        sViewsWithIds.put(R.id.forwarded_messages, 6);
        sViewsWithIds.put(R.id.vvv, 7);
        sViewsWithIds.put(R.id.quote_box, 8);
        sViewsWithIds.put(R.id.quote_name, 9);
        sViewsWithIds.put(R.id.quote_msg, 10);
        sViewsWithIds.put(R.id.message_text, 11);
        sViewsWithIds.put(R.id.file_description, 12);
        sViewsWithIds.put(R.id.icon_msg, 13);
        sViewsWithIds.put(R.id.file_name, 14);
        sViewsWithIds.put(R.id.file_size, 15);
        sViewsWithIds.put(R.id.message_date, 16);
        sViewsWithIds.put(R.id.changed_date, 17);
        sViewsWithIds.put(R.id.guideline2, 18);
        sViewsWithIds.put(R.id.trigger_select, 19);
    }

    /**
     * Starts with every bit set, so a binding counts as pending from the moment it exists, even
     * before invalidateAll narrows the flag to 0x1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ItemOutboxOtherBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 is the array size: the outer view in slot 0 plus the 19 ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ItemOutboxOtherBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's parameter order, not slot order. Each cast
        // assumes the view in that slot has the stated type, so the table and these casts must
        // change together.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[3]
            , (android.widget.TextView) bindings[17]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[18]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[11]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (com.zalviza.maparus.adapter.message.ContextMenuConstraintLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[19]
            , (android.view.View) bindings[7]
            );
        // Clears the tag the outer view carried from inflation. setRootTag then stores this
        // binding on that view, so a later bind on it can find the existing binding.
        this.root.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock keeps writes to the flag here consistent with the reads in hasPendingBindings
        // and the reset in executeBindings, which may run on different threads.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for any variableId and stores nothing, because the layout has no variables to
     * receive a value.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * No observable field is registered, so no field change ever triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
