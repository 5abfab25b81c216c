/*
 * Lets a RecyclerView report which child a context menu was opened for. When a child asks for a
 * context menu, either showContextMenuForChild overload first records that child's view, adapter
 * position and item id in a new ContextMenuInfo. It then hands off to the normal RecyclerView
 * handling, which reads the record back through getContextMenuInfo while the menu is built. The
 * record is replaced on every request and starts as null, so reading it before any menu has been
 * requested yields null.
 */
package com.zalviza.maparus.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that supports Context Menu. Context Menu information can be retrieved via
 * getContextMenuInfo() method.
 */
public class ContextMenuRecyclerView extends RecyclerView{
    private ContextMenuInfo contextMenuInfo = null;

    public ContextMenuRecyclerView(Context context){
        super(context);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public ContextMenuRecyclerView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    public ContextMenuInfo getContextMenuInfo() {
        return contextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView){
        // Recording must happen before calling super, so that anything querying getContextMenuInfo
        // while this menu is built sees this child rather than the previous one.
        saveContextMenuInfo(originalView);
        return super.showContextMenuForChild(originalView);
    }

    @Override
    public boolean showContextMenuForChild(View originalView, float x, float y){
        saveContextMenuInfo(originalView);
        return super.showContextMenuForChild(originalView, x, y);
    }

    private void saveContextMenuInfo(View originalView){
        // RecyclerView returns NO_POSITION (-1) for a view without a current adapter position, and
        // getChildItemId returns NO_ID when the adapter has no stable ids, so both values can be
        // unset markers.
        int position = getChildAdapterPosition(originalView);
        long id = getChildItemId(originalView);
        contextMenuInfo = new ContextMenuInfo(this, originalView, position, id);
    }

    /**
     * Non-static holder of the snapshot taken in saveContextMenuInfo, so each instance also keeps
     * a reference to the enclosing view; its setters only change this snapshot.
     */
    public class ContextMenuInfo implements ContextMenu.ContextMenuInfo {
        private RecyclerView recyclerView;
        private View itemView;
        private int position;
        private long id;

        ContextMenuInfo(RecyclerView recyclerView, View itemView, int position, long id){
            this.recyclerView = recyclerView;
            this.itemView = itemView;
            this.position = position;
            this.id = id;
        }

        public RecyclerView getRecyclerView() {
            return recyclerView;
        }

        public void setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public View getItemView() {
            return itemView;
        }

        public void setItemView(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }
    }

}
