/*
 * Records which child is selected by linking one Child row under a fixed key, so a single row
 * holds the selection.
 */
package com.zalviza.maparus.network.model.response.child;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The selected child, kept locally under primaryKey 1.
 */
public class CurrentChild extends RealmObject {
    @PrimaryKey
    private int primaryKey;
    /**
     * A link to a stored Child row, so that child's stored fields show through it.
     */
    private Child currentChild;

    public int getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(int primaryKey) {
        this.primaryKey = primaryKey;
    }

    public Child getCurrentChild() {
        return currentChild;
    }

    public void setCurrentChild(Child currentChild) {
        this.currentChild = currentChild;
    }
}
