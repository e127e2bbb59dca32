/*
 * Turns a participant's disconnect and mute-mode operations, and its invitation, presence and mute
 * state changes, into ParticipantListener notifications. Operation steps follow the same pattern
 * as the conferencing source: the specific callback is paired with a generic operation event
 * tagged with a ParticipantOperation value. Started steps raise the generic event first, and the
 * other steps raise it last. State changes fire only their specific callback. Every method here is
 * public, so callers outside the subclass hierarchy can trigger these notifications.
 */
package com.fenleren.android.conferencing.events;

import android.util.Log;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.android.conferencing.Participant;

/**
 * Uses Participant as the source type, so a subclass's getThis() must return the Participant that
 * every callback receives.
 */
public abstract class AbstractParticipantEventSource
        extends AbstractOperationEventSource<Participant, Participant.ParticipantOperation, ParticipantListener>
{
    private static String TAG = Tags.getTag(AbstractParticipantEventSource.class);

    @Override
    protected Class<ParticipantListener> getListenerClass() {
        return ParticipantListener.class;
    }

    public void onDisconnectCancelled() {
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ParticipantListener listener) {
                listener.onDisconnectCancelled(getThis());
            }
        });
        onOperationCancelled(Participant.ParticipantOperation.DISCONNECT);
    }

    public void onDisconnectCompleted() {
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ParticipantListener listener) {
                listener.onDisconnectCompleted(getThis());
            }
        });
        // Disconnect produces no result value, so the generic completion carries null.
        onOperationCompleted(Participant.ParticipantOperation.DISCONNECT, null);
    }

    public void onDisconnectError(final Exception ex) {
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ParticipantListener listener) {
                listener.onDisconnectError(getThis(), ex);
            }
        }, ex);
        onOperationError(Participant.ParticipantOperation.DISCONNECT, ex);
    }

    /**
     * The generic DISCONNECT start is raised before the specific onDisconnectStarted, matching the
     * started order used elsewhere.
     */
    public void onDisconnectStarted() {
        onOperationStarted(Participant.ParticipantOperation.DISCONNECT);
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ParticipantListener listener) {
                listener.onDisconnectStarted(getThis());
            }
        });
    }

    public void onInvitationStateChanged(final Participant.InvitationState oldState,
                                         final Participant.InvitationState newState)
    {
        // The log reads getThis().getPhoneNumber() and both state names, so a null state throws
        // before listeners are called; a change from one state to another logs as "old -> new".
        Log.d(TAG, String.format("Participant %s changed invitation state: %s -> %s", getThis().getPhoneNumber(),
                                                                                        oldState.name(),
                                                                                        newState.name()));
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ParticipantListener listener) {
                listener.onInvitationStateChanged(getThis(), oldState, newState);
            }
        });
    }

    /**
     * Reports only the current flag, with no previous value and no operation event; the MUTE
     * operation is reported separately through the onSetMuteMode methods.
     */
    public void onMuteModeChanged(final boolean current) {
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ParticipantListener listener) {
                listener.onMuteModeChanged(getThis(), current);
            }
        });
    }

    public void onPresenceStateChanged(final Participant.PresenceState oldState,
                                       final Participant.PresenceState newState)
    {
        Log.d(TAG, String.format("Participant %s changed presence state: %s -> %s", getThis().getPhoneNumber(),
                                                                                    oldState.name(),
                                                                                    newState.name()));
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ParticipantListener listener) {
                listener.onPresenceStateChanged(getThis(), oldState, newState);
            }
        });
    }

    public void onSetMuteModeCancelled() {
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ParticipantListener listener) {
                listener.onSetMuteModeCancelled(getThis());
            }
        });
        onOperationCancelled(Participant.ParticipantOperation.MUTE);
    }

    public void onSetMuteModeCompleted() {
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ParticipantListener listener) {
                listener.onSetMuteModeCompleted(getThis());
            }
        });
        // Mute-mode operations are tagged MUTE, and their completion carries null as the result.
        onOperationCompleted(Participant.ParticipantOperation.MUTE, null);
    }

    public void onSetMuteModeError(final Exception ex) {
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ParticipantListener listener) {
                listener.onSetMuteModeError(getThis(), ex);
            }
        }, ex);
        onOperationError(Participant.ParticipantOperation.MUTE, ex);
    }

    /**
     * Raises the generic MUTE start first, then passes the requested flag to onSetMuteModeStarted
     * and to fireEvent.
     */
    public void onSetMuteModeStarted(final boolean mute) {
        onOperationStarted(Participant.ParticipantOperation.MUTE);
        fireEvent(new AbstractEvent() {
            @Override
            public void fireEvent(ParticipantListener listener) {
                listener.onSetMuteModeStarted(getThis(), mute);
            }
        }, mute);
    }
}
