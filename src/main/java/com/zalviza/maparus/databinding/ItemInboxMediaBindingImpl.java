/*
 * Concrete binding for the inbox media row. The public constructor has mapBindings walk the root
 * view into an 18-slot array: slot 0 holds the root, and slots 1 to 17 hold the views whose ids
 * sViewsWithIds lists. The private constructor casts each slot to its field type for the parent
 * class. The dirty flag starts with all bits set, the constructor narrows it to one bit and asks
 * for a rebind, and hasPendingBindings reports true until executeBindings has run.
 */
package com.zalviza.maparus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalviza.maparus.R;

/**
 * Binds item_inbox_media. The layout has no variables, so executeBindings only clears the dirty
 * flag.
 */
public class ItemInboxMediaBindingImpl extends ItemInboxMediaBinding  {

    /**
     * Null because the layout includes no other layouts that need bindings of their own.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings fills, and the slot decides
     * which argument a view becomes: R.id.changed_date goes to slot 13, which is passed as the
     * fourth view argument, changedDate.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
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
        sViewsWithIds.put(R.id.message_date, 12);
        sViewsWithIds.put(R.id.changed_date, 13);
        sViewsWithIds.put(R.id.guideline3, 14);
        sViewsWithIds.put(R.id.msg_image, 15);
        sViewsWithIds.put(R.id.progress, 16);
        sViewsWithIds.put(R.id.trigger_select, 17);
    }

    public ItemInboxMediaBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 is the root's slot plus the 17 id slots; a new view with an id needs a new slot here
        // and a larger count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private ItemInboxMediaBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[3]
            , (android.widget.TextView) bindings[13]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[14]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[15]
            , (com.app.adprogressbarlib.AdCircleProgress) bindings[16]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (com.zalviza.maparus.adapter.message.ContextMenuConstraintLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[17]
            , (android.view.View) bindings[7]
            );
        // The tag the root view carries from the layout has already served mapBindings and is
        // cleared; setRootTag then stores this binding on the root view.
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit is enough because the layout has no variables; the flag only records
                // whether a rebind is pending.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every id and stores nothing, as the layout declares no variables.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is tracked, so a change never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
