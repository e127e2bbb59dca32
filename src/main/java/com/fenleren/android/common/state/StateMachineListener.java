/*
 * Declares the callback that StateMachine's default onStateChanged delivers to each listener,
 * passing the machine itself, the old state and the new state.
 */
package com.fenleren.android.common.state;

import com.fenleren.android.common.events.EventListener;

public interface StateMachineListener<M extends StateMachine<M, S, L>, S extends Enum<S>, L extends StateMachineListener<M, S, L>> extends EventListener {
    void onStateChanged(M stateMachine, S oldState, S newState);
}
