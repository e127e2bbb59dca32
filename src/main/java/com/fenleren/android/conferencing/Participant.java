/*
 * Tracks one conference participant's invitation, presence, mute, type and transfer state, and
 * runs mute and disconnect requests against the conferencing web service. Every mutable field is
 * read and written under the instance monitor, and change events from the inherited participant
 * event source are fired after that lock is released. The public mute and disconnect calls first
 * call the service, then update local state through the package-level update methods, which fire
 * change events, and finally report completion; startMute and startDisconnect run the same calls
 * on the context executor. Accepting an invitation while absent starts a timer that moves it to
 * INVITATION_EXPIRED after the conference's invitation timeout, and becoming present moves it
 * there at once.
 */
package com.fenleren.android.conferencing;

import com.fenleren.android.common.exceptions.ThreadCancelledException;
import com.fenleren.android.common.utils.ThreadCancellationPoint;
import com.fenleren.android.conferencing.events.AbstractParticipantEventSource;
import com.fenleren.android.conferencing.exceptions.ConferencingFacadeException;
import com.fenleren.android.webservices.conferencing.ConferencingSpec;
import com.fenleren.android.webservices.core.entities.TransferStatus;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Participant extends AbstractParticipantEventSource {
    
    public enum ParticipantOperation {
        MUTE, DISCONNECT,
    }

    public enum PresenceState {
        ABSENT, PRESENT, LEFT,
    }

    public enum InvitationState {
        NONE, INVITED, INVITATION_FAILED, INVITATION_EXPIRED, INVITATION_ACCEPTED,
    }

    /**
     * Starts at NONE and changes only through updateInvitationState, which also owns
     * m_pendingExpiration.
     */
    private InvitationState m_invitationState = InvitationState.NONE;

    private PresenceState m_presenceState = PresenceState.ABSENT;

    private String m_participantId = null;

    private ConferencingSpec.ParticipantType m_participantType = null;

    private boolean m_muted = false;

    private TransferStatus m_transferStatus = null;

    private String m_transferError = null;

    /**
     * Task from the executor's schedule that sets INVITATION_EXPIRED; non-null only from an
     * ACCEPTED transition while not present until the next updateInvitationState call.
     */
    private ScheduledFuture<?> m_pendingExpiration = null;

    private final ConferencingContext m_context;

    private final Conference m_conference;

    private final String m_phoneNumber;

    /**
     * Builds an instance on the fake context and conference with a placeholder number; reachable
     * only through createFakeParticipant.
     */
    private Participant() {
        m_context = ConferencingContext.createFakeContext();
        m_conference = Conference.createFakeConference();
        m_phoneNumber = "FAKE_PHONE_NUMBER";
    }

    /*package*/Participant(ConferencingContext context, Conference conference, String phoneNumber) {
        m_context = context;
        m_conference = conference;
        m_phoneNumber = phoneNumber;
    }

    public static Participant createFakeParticipant() {
        return new Participant();
    }

    /**
     * Presence moves to LEFT only after the service call returns, so a failed call leaves it
     * unchanged and the presence event fires before onDisconnectCompleted.
     */
    private void doDisconnect() throws WebServiceException, ConferencingFacadeException {
        m_context.getConferencingService().disconnectParticipant(m_conference.getId(),
                m_participantId);
        updatePresenceState(PresenceState.LEFT);
    }

    /**
     * Local mute state changes only if the service call returns without throwing.
     */
    private void doMute(boolean muted) throws WebServiceException, ConferencingFacadeException {
        m_context.getConferencingService().muteParticipantInput(m_conference.getId(),
                m_participantId, muted);
        updateMuteMode(muted);
    }

    /**
     * Request participant to be disconnected.
     */
    public void disconnect() throws WebServiceException, ConferencingFacadeException {
        // set once the outcome has been reported to listeners
        boolean complete = false;
        // A ConferencingFacadeException or an Error skips every catch below, leaves complete
        // false, and so is reported through onDisconnectError with a null exception.
        try {
            onDisconnectStarted();
            doDisconnect();
            onDisconnectCompleted();
            complete = true;
        } catch (WebServiceException e) {
            complete = true;
            onDisconnectError(e);
            throw e;
        } catch (ThreadCancelledException e) {
            complete = true;
            onDisconnectCancelled();
            throw e;
        } catch (RuntimeException e) {
            complete = true;
            onDisconnectError(e);
            throw e;
        } finally {
            if (!complete) {
                onDisconnectError(null);
            }
        }
    }

    public Conference getConference() {
        return m_conference;
    }

    public ConferencingContext getContext() {
        return m_context;
    }

    /**
     * Getters take the monitor so readers see values set by update methods on other threads.
     */
    public InvitationState getInvitationState() {
        synchronized (this) {
            return m_invitationState;
        }
    }

    /*package*/String getParticipantId() {
        synchronized (this) {
            return m_participantId;
        }
    }

    public String getPhoneNumber() {
        return m_phoneNumber;
    }

    public PresenceState getPresenceState() {
        synchronized (this) {
            return m_presenceState;
        }
    }

    /**
     * Returns this typed as Participant for the inherited event-firing code.
     */
    @Override
    protected Participant getThis() {
        return this;
    }

    public String getTransferError() {
        synchronized (this) {
            return m_transferError;
        }
    }

    public TransferStatus getTransferStatus() {
        synchronized (this) {
            return m_transferStatus;
        }
    }

    public ConferencingSpec.ParticipantType getType() {
        synchronized (this) {
            return m_participantType;
        }
    }

    public boolean isMuted() {
        synchronized (this) {
            return m_muted;
        }
    }

    /**
     * Request participant to be muted/unmuted.
     */
    public void mute(boolean muted) throws WebServiceException, ConferencingFacadeException {
        // set once the outcome has been reported to listeners
        boolean complete = false;
        // Same reporting scheme as disconnect: a facade exception or an Error ends in
        // onSetMuteModeError(null).
        try {
            onSetMuteModeStarted(muted);
            doMute(muted);
            onSetMuteModeCompleted();
            complete = true;
        } catch (WebServiceException e) {
            complete = true;
            onSetMuteModeError(e);
            throw e;
        } catch (ThreadCancelledException e) {
            complete = true;
            onSetMuteModeCancelled();
            throw e;
        } catch (RuntimeException e) {
            complete = true;
            onSetMuteModeError(e);
            throw e;
        } finally {
            if (!complete) {
                onSetMuteModeError(null);
            }
        }
    }

    /**
     * The returned Future yields null on success; its get() rethrows a failure wrapped in
     * ExecutionException.
     */
    public Future<Object> startDisconnect() {
        return m_context.getExecutor().submit(new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                Participant.this.disconnect();
                return null;
            }
        });
    }

    public Future<Object> startMute(final boolean mute) {
        return m_context.getExecutor().submit(new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                Participant.this.mute(mute);
                return null;
            }
        });
    }

    /*package*/void updateInvitationState(InvitationState invitationState) {
        InvitationState oldState;
        synchronized (this) {
            // Runs the cancellation check before any state or timer is touched.
            ThreadCancellationPoint.check();
            // Every call drops a pending expiry timer first, whatever the new state is.
            if (m_pendingExpiration != null) {
                m_pendingExpiration.cancel(true);
                m_pendingExpiration = null;
            }
            if (invitationState == m_invitationState) {
                return;
            }
            oldState = m_invitationState;
            m_invitationState = invitationState;
            if (m_invitationState == InvitationState.INVITATION_ACCEPTED) {
                // Example: ACCEPTED while ABSENT schedules expiry after getInvitationTimeout()
                // milliseconds; ACCEPTED while already PRESENT schedules nothing and the state
                // stays ACCEPTED.
                if (m_presenceState != PresenceState.PRESENT) {
                    m_pendingExpiration = m_context.getExecutor().schedule(
                            new Callable<Object>() {

                                @Override
                                public Object call() throws Exception {
                                    updateInvitationState(InvitationState.INVITATION_EXPIRED);
                                    return null;
                                }
                            }, m_conference.getInvitationTimeout(), TimeUnit.MILLISECONDS);
                }
            }
        }
        // Fired outside the lock, so listeners are notified without this participant's monitor
        // held.
        onInvitationStateChanged(oldState, invitationState);
    }

    /*package*/void updateMuteMode(boolean muted) {
        synchronized (this) {
            if (muted == m_muted) {
                return;
            }
            m_muted = muted;
        }
        onMuteModeChanged(muted);
    }

    /*package*/void updateParticipantId(String participantId) {
        // This setter and the transfer and type setters fire no event, unlike the state and mute
        // updates.
        synchronized (this) {
            m_participantId = participantId;
        }
    }

    /*package*/void updatePresenceState(PresenceState state) {
        boolean expire = false;
        PresenceState oldPresenceState;
        synchronized (this) {
            if (state == m_presenceState) {
                return;
            }
            oldPresenceState = m_presenceState;
            m_presenceState = state;
            // Example: invitation ACCEPTED and presence ABSENT, then PRESENT arrives: the presence
            // event fires, then the invitation moves to INVITATION_EXPIRED and the pending timer
            // is cancelled.
            if (m_presenceState == PresenceState.PRESENT
                    && m_invitationState == InvitationState.INVITATION_ACCEPTED) {
                expire = true;
            }
        }
        onPresenceStateChanged(oldPresenceState, state);
        if (expire) {
            // Runs after the lock is released and after the presence event, so listeners see the
            // presence change first.
            updateInvitationState(InvitationState.INVITATION_EXPIRED);
        }
    }

    /*package*/void updateTransferError(String transferError) {
        synchronized (this) {
            m_transferError = transferError;
        }
    }

    /*package*/void updateTransferStatus(TransferStatus transferStatus) {
        synchronized (this) {
            m_transferStatus = transferStatus;
        }
    }

    /*package*/void updateType(ConferencingSpec.ParticipantType type) {
        synchronized (this) {
            m_participantType = type;
        }
    }
}
