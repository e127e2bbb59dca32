/*
 * Supplies a do-nothing onStateChanged, so listener classes can extend it and override only what
 * they need, keeping AbstractEventListener's behaviour.
 */
package com.fenleren.android.common.state;

import com.fenleren.android.common.events.AbstractEventListener;

public class AbstractStateMachineListener<M extends StateMachine<M, S, L>, S extends Enum<S>, L extends StateMachineListener<M, S, L>>
    extends AbstractEventListener<L>
    implements StateMachineListener<M, S, L> {

	@Override
	public void onStateChanged(M stateMachine, S oldState, S newState) {

	}

}
