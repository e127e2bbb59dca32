package com.fenleren.vvm.android.views;

/**
 * The Enum ManageMessageState. Possible states for message view in ManageMessages state
 */
public enum ManageMessageState implements MessageState {
    
    /** The selected. */
    SELECTED,
    
    /** The not selected. */
    NOT_SELECTED,
}
