package com.fenleren.vvm.android.views;

/**
 * The Interface MessageState.
 * Possible states for customizing of message view.
 */
public interface MessageState {
    
    /* 
     * Messages views may have many states depending on their context. 
     * The idea is to represent those states in corresponding enum for each context. 
     * Examples: BrowseMessageState, ManageMessageState.
     */
}
