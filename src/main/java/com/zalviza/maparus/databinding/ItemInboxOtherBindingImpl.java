/*
 * Binds the inbox item layout to its views. The static table gives nineteen view ids slots 1 to
 * 19, and mapBindings fills a twenty-entry array from the inflated tree, with the root in slot 0.
 * The private constructor passes each slot, cast to its widget type, to the superclass. Nothing is
 * bound to data, so the dirty flag only marks a requested rebind, which executeBindings clears
 * without changing any view.
 */
package com.zalviza.maparus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalviza.maparus.R;

public class ItemInboxOtherBindingImpl extends ItemInboxOtherBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Key is a view id and value is its slot in the array that mapBindings fills; slot 0 is kept
     * for the root.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.message_date, 1);
        sViewsWithIds.put(R.id.changed_date, 2);
        sViewsWithIds.put(R.id.author_name, 3);
        sViewsWithIds.put(R.id.arrow_inbox, 4);
        sViewsWithIds.put(R.id.background, 5);
        sViewsWithIds.put(R.id.file_description, 6);
        sViewsWithIds.put(R.id.icon_msg, 7);
        sViewsWithIds.put(R.id.file_name, 8);
        sViewsWithIds.put(R.id.file_size, 9);
        sViewsWithIds.put(R.id.f_layout, 10);
        sViewsWithIds.put(R.id.f_container, 11);
        sViewsWithIds.put(R.id.forwarded_messages, 12);
        sViewsWithIds.put(R.id.vvv, 13);
        sViewsWithIds.put(R.id.quote_box, 14);
        sViewsWithIds.put(R.id.quote_name, 15);
        sViewsWithIds.put(R.id.quote_msg, 16);
        sViewsWithIds.put(R.id.message_text, 17);
        sViewsWithIds.put(R.id.guideline3, 18);
        sViewsWithIds.put(R.id.trigger_select, 19);
    }

    public ItemInboxOtherBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 is the highest slot (19, for trigger_select) plus one, so every listed id fits in the
        // array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ItemInboxOtherBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Indices follow the id table, not the parameter order: the first argument is bindings[4]
        // because R.id.arrow_inbox was put at 4, and the root at bindings[0] is cast to
        // ContextMenuConstraintLayout. Changing the table without changing these indices would
        // pass views to the wrong parameters or fail a cast.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (androidx.recyclerview.widget.RecyclerView) bindings[12]
            , (androidx.constraintlayout.widget.Guideline) bindings[18]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[17]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[15]
            , (com.zalviza.maparus.adapter.message.ContextMenuConstraintLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[19]
            , (android.view.View) bindings[13]
            );
        // Clears the root view's tag after mapBindings has walked the tree. setRootTag then
        // records this binding on the root so that a later bind on that view finds it.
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
        synchronized(this) {
            // This is true from construction until executeBindings sets the flag to 0. The flag
            // starts with all bits set, and invalidateAll then leaves 0x1.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Stores nothing and reports true for every id and value.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no field is observed and no change can trigger a rebind.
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
