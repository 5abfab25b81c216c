/*
 * Concrete binding for the inbox text message row, built like the media row but with 15 slots.
 * mapBindings fills slot 0 with the root and slots 1 to 14 with the views that sViewsWithIds
 * names, and the private constructor casts them into the parent's parameters. invalidateAll sets
 * the single dirty bit and requests a rebind, executeBindings clears it, and hasPendingBindings
 * reads it under the same lock.
 */
package com.zalviza.maparus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalviza.maparus.R;

/**
 * Binds item_inbox_message. With no variables or observed fields, a rebind only resets the dirty
 * flag.
 */
public class ItemInboxMessageBindingImpl extends ItemInboxMessageBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot numbers decide the casts in the private constructor, whose parameters follow field-name
     * order: R.id.f_container is slot 4 and is passed as the fifth view argument, fContainer,
     * after changedDate from slot 11.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.arrow_inbox, 1);
        sViewsWithIds.put(R.id.author_name, 2);
        sViewsWithIds.put(R.id.background, 3);
        sViewsWithIds.put(R.id.f_container, 4);
        sViewsWithIds.put(R.id.forwarded_messages, 5);
        sViewsWithIds.put(R.id.vvv, 6);
        sViewsWithIds.put(R.id.quote_box, 7);
        sViewsWithIds.put(R.id.quote_name, 8);
        sViewsWithIds.put(R.id.quote_msg, 9);
        sViewsWithIds.put(R.id.message_text, 10);
        sViewsWithIds.put(R.id.changed_date, 11);
        sViewsWithIds.put(R.id.message_date, 12);
        sViewsWithIds.put(R.id.guideline3, 13);
        sViewsWithIds.put(R.id.trigger_select, 14);
    }

    public ItemInboxMessageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 covers the root plus the 14 id slots, and it sets the size of the array that
        // mapBindings returns.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ItemInboxMessageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[3]
            , (android.widget.TextView) bindings[11]
            , (android.widget.RelativeLayout) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[10]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (com.zalviza.maparus.adapter.message.ContextMenuConstraintLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[14]
            , (android.view.View) bindings[6]
            );
        // Clears the tag the root carries from the layout once mapBindings has read it; setRootTag
        // then keeps this binding on the root.
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Read under the same lock as the writes in invalidateAll and executeBindings, so the
        // check sees the latest write.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Every variable id is reported as set although nothing is stored; the layout declares no
        // variables.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Zero means nothing is pending, which hasPendingBindings then reports as false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
