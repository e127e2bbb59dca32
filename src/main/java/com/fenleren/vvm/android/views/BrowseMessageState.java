package com.fenleren.vvm.android.views;

/**
 * The Enum BrowseMessageState.
 */
public enum BrowseMessageState implements MessageState {

    /** The activated. */
    ACTIVATED,

    /** The playing. */
    PLAYING,

    /** The paused. */
    PAUSED,

    /** The user paused. */
    USER_PAUSED,

    /** The not activated. */
    NOT_ACTIVATED
}
