/*
 * Holds the position and message id of the message row it roots, and returns them from
 * getContextMenuInfo. Android reads that when it builds a context menu for the view, so the menu
 * handler can tell which message was pressed. Until setContextMenuInfo is first called, it returns
 * null.
 */
package com.zalviza.maparus.adapter.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Root of a chat message row that supports Context Menu. The adapter sets the row's message on
 * bind, and the menu built for this view reads it back via getContextMenuInfo().
 */
public class ContextMenuConstraintLayout extends ConstraintLayout {
    private ContextMenuInfo contextMenuInfo = null;

    public ContextMenuConstraintLayout(Context context) {
        super(context);
    }

    public ContextMenuConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextMenuConstraintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each call replaces the info with a new object, so a row rebound to another message reports
     * the new one.
     */
    public void setContextMenuInfo(int position, long id) {
        contextMenuInfo = new ContextMenuInfo(this, position, id);
    }

    @Override
    public ContextMenuInfo getContextMenuInfo() {
        return contextMenuInfo;
    }

    /**
     * itemView is the layout that created the info.
     */
    public static class ContextMenuInfo implements ContextMenu.ContextMenuInfo {
        private View itemView;
        private int position;
        private long id;

        ContextMenuInfo(View itemView, int position, long id) {
            this.itemView = itemView;
            this.position = position;
            this.id = id;
        }

        public View getItemView() {
            return itemView;
        }

        public int getPosition() {
            return position;
        }

        public long getId() {
            return id;
        }
    }
}
