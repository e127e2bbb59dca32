/*
 * Declares participant callbacks: started, completed, error and cancelled for disconnecting and
 * for setting mute mode, plus notices when invitation state, presence state or mute mode changes.
 * Generic operation callbacks come from OperationListener, keyed by ParticipantOperation.
 */
package com.fenleren.android.conferencing.events;

import com.fenleren.android.conferencing.Participant;

public interface ParticipantListener
        extends OperationListener<Participant, Participant.ParticipantOperation, ParticipantListener>
{
    void onDisconnectCancelled(Participant source);
    void onDisconnectCompleted(Participant source);
    void onDisconnectError(Participant source, Exception ex);
    void onDisconnectStarted(Participant source);

    void onInvitationStateChanged(Participant source, Participant.InvitationState prev,
                                  Participant.InvitationState current);
    /**
     * Reports only the current mute setting, with no previous value, unlike the two state-change
     * callbacks.
     */
    void onMuteModeChanged(Participant source, boolean isMute);

    void onPresenceStateChanged(Participant source, Participant.PresenceState prev,
                                Participant.PresenceState current);

    void onSetMuteModeCancelled(Participant source);
    void onSetMuteModeCompleted(Participant source);
    void onSetMuteModeError(Participant source, Exception ex);
    void onSetMuteModeStarted(Participant source, boolean isMute);
}
