/*
 * Lists chat message actions, each with an on/off flag that lives on the enum constant and so is
 * shared app-wide. MessageManager switches four of the flags after each selection change, and
 * FORWARD keeps its initial true.
 */
package com.zalviza.maparus.utils;

public enum MessageAction {
    DELETE(false),
    EDIT(false),
    FORWARD(true),
    QUOTE(false),
    PRIVATE_REPLY(false);

    private boolean isEnable = false;

    MessageAction(boolean isEnable){
        this.isEnable = isEnable;
    }

    public boolean isEnabled() {
        return isEnable;
    }

    void setEnable(boolean enable) {
        isEnable = enable;
    }
}
