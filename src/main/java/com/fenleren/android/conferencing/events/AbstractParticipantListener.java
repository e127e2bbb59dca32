/*
 * Empty implementations of every ParticipantListener callback, so a subclass overrides only the
 * participant events it needs, while the generic operation callbacks stay no-ops from
 * AbstractOperationListener.
 */
package com.fenleren.android.conferencing.events;

import com.fenleren.android.conferencing.Participant;

/**
 * Concrete class: it can serve directly as a listener that ignores everything, or be extended
 * anonymously.
 */
public class AbstractParticipantListener
        extends AbstractOperationListener<Participant, Participant.ParticipantOperation, ParticipantListener>
        implements ParticipantListener
{
    @Override
    public void onDisconnectCancelled(Participant source) {

    }

    @Override
    public void onDisconnectCompleted(Participant source) {

    }

    @Override
    public void onDisconnectError(Participant source, Exception ex) {

    }

    @Override
    public void onDisconnectStarted(Participant source) {

    }

    /**
     * Receives both the previous and the current invitation state, so an override can react to
     * particular transitions.
     */
    @Override
    public void onInvitationStateChanged(Participant source, Participant.InvitationState prev, Participant.InvitationState current) {

    }

    @Override
    public void onMuteModeChanged(Participant source, boolean isMute) {

    }

    @Override
    public void onPresenceStateChanged(Participant source, Participant.PresenceState prev, Participant.PresenceState current) {

    }

    @Override
    public void onSetMuteModeCancelled(Participant source) {

    }

    @Override
    public void onSetMuteModeCompleted(Participant source) {

    }

    @Override
    public void onSetMuteModeError(Participant source, Exception ex) {

    }

    @Override
    public void onSetMuteModeStarted(Participant source, boolean isMute) {

    }
}
