/*
 * Turns conference lifecycle notifications into log entries, typed listener callbacks and
 * operation-state updates in the generic operation event source. Each hook wraps the matching
 * ConferenceListener method in an AbstractEvent and hands it to fireEvent, with the conference
 * taken from getThis. Operation hooks come in started, completed, cancelled and error groups for
 * adding participants, ending the conference, playing the participant count or roll call, and
 * setting lecture or locked mode. Started hooks call onOperationStarted before the specific event,
 * while the other hooks fire the specific event first and then update the generic operation state.
 * Active state, duration, lecture mode, locked mode and new-participant hooks only fire an event,
 * some after a log entry.
 */
package com.fenleren.android.conferencing.events;

import android.util.Log;

import com.fenleren.android.common.utils.Tags;
import com.fenleren.android.conferencing.Conference;
import com.fenleren.android.conferencing.Conference.ConferenceOperation;
import com.fenleren.android.conferencing.Participant;

import java.util.List;

public abstract class AbstractConferenceEventSource
        extends
        AbstractOperationEventSource<Conference, ConferenceOperation, ConferenceListener> {

    /**
     * Package-visible; built from the listener class, so messages carry whatever tag Tags gives
     * AbstractConferenceListener.
     */
    static final String TAG = Tags.getTag(AbstractConferenceListener.class);

    /**
     * Used only in log messages; depends on getThis returning the conference this source
     * represents.
     */
    private String getConferenceId() {
        return getThis().getId();
    }

    @Override
    protected Class<ConferenceListener> getListenerClass() {
        return ConferenceListener.class;
    }

    /**
     * The event carries only the conference; listeners read the new state from getActiveState(),
     * which the log shows as true or false.
     */
    protected void onActiveStateChanged() {
        final String s = Boolean.toString(getThis().getActiveState());
        Log.d(TAG, String.format("Conference %s active state chagned: %s", getConferenceId(), s));
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onActiveStateChanged(getThis());
            }
        });
    }

    protected void onAddParticipantsCancelled() {
        Log.w(TAG, String.format("Adding participants to conference %s cancelled.",
                getConferenceId()));
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onAddParticipantsCancelled(getThis());
            }
        });
        // Runs after the listener event, so the specific cancellation callback precedes the
        // generic operation cancellation.
        onOperationCancelled(ConferenceOperation.ADD_PARTICIPANTS);
    }

    protected void onAddParticipantsCompleted() {
        Log.d(TAG, String.format("Added participants to conference %s.", getConferenceId()));
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onAddParticipantsCompleted(getThis());
            }
        });
        onOperationCompleted(ConferenceOperation.ADD_PARTICIPANTS, null);
    }

    /**
     * The exception is captured by the callback and also passed to fireEvent as an extra argument.
     */
    protected void onAddParticipantsError(final Exception ex) {
        Log.e(TAG, String.format("Failed to add participants to conference %s.", getConferenceId()),
                ex);
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onAddParticipantsError(getThis(), ex);
            }
        }, ex);
        onOperationError(ConferenceOperation.ADD_PARTICIPANTS, ex);
    }

    /**
     * Both lists must be non-null: their sizes are read for the log before anything else, so a
     * null list throws before the operation is registered. Example: two chairs and three conferees
     * log "Adding 2 chairs and 3 conferees".
     */
    protected void onAddParticipantsStarted(final String promptId,
            final List<String> chairPhoneNumbers, final List<String> confereePhoneNumbers) {
        Log.d(TAG, String.format("Adding %d chairs and %d conferees to conference %s.",
                chairPhoneNumbers.size(), confereePhoneNumbers.size(), getConferenceId()));
        // Registers the operation before listeners hear of it, the reverse of the completion,
        // cancellation and error hooks.
        onOperationStarted(ConferenceOperation.ADD_PARTICIPANTS);
        // Listeners get the same list objects the caller passed, not copies.
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onAddParticipantsStarted(getThis(), promptId, chairPhoneNumbers,
                        confereePhoneNumbers);
            }
        }, promptId, chairPhoneNumbers, confereePhoneNumbers);
    }

    /**
     * The duration is logged with %d, so getDuration must return an integral type for
     * String.format to accept it.
     */
    protected void onDurationChanged() {
        Log.d(TAG,
                String.format("Conference %s lasts for %d", getConferenceId(), getThis()
                        .getDuration()));
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onDurationChanged(getThis());
            }
        });
    }

    protected void onEndConferenceCancelled() {
        Log.w(TAG, String.format("Ending conference %s cancelled.", getConferenceId()));
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onEndConferenceCancelled(getThis());
            }
        });
        onOperationCancelled(ConferenceOperation.END_CONFERENCE);
    }

    protected void onEndConferenceCompleted() {
        Log.d(TAG, String.format("Ended conference %s.", getConferenceId()));
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onEndConferenceCompleted(getThis());
            }
        });
        // Completed hooks pass null as the operation result.
        onOperationCompleted(ConferenceOperation.END_CONFERENCE, null);
    }

    protected void onEndConferenceError(final Exception ex) {
        Log.e(TAG, String.format("Ending conference %s failed.", getConferenceId()), ex);
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onEndConferenceError(getThis(), ex);
            }
        });
        onOperationError(ConferenceOperation.END_CONFERENCE, ex);
    }

    protected void onEndConferenceStarted() {
        Log.d(TAG, String.format("Ending conference %s.", getConferenceId()));
        onOperationStarted(ConferenceOperation.END_CONFERENCE);
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onEndConferenceStarted(getThis());
            }
        });
    }

    /**
     * Logs nothing; the event carries only the conference.
     */
    protected void onLectureModeChanged() {
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onLectureModeChanged(getThis());
            }
        });
    }

    protected void onLockedModeChanged() {
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onLockedModeChanged(getThis());
            }
        });
    }

    /**
     * participant must be non-null, since its phone number is read for the log before the event
     * fires.
     */
    protected void onNewParticipant(final Participant participant) {
        Log.d(TAG,
                String.format("Conference %s has new particiapant: %s", getConferenceId(),
                        participant.getPhoneNumber()));
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onNewParticipant(getThis(), participant);
            }

        });
    }

    /**
     * The play, lecture and locked hooks from here on log nothing; they only fire the specific
     * event and update the generic operation state.
     */
    protected void onPlayParticipantCountCancelled() {
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onPlayParticipantCountCancelled(getThis());
            }
        });
        onOperationCancelled(ConferenceOperation.PLAY_PARTICIPANT_COUNT);
    }

    protected void onPlayParticipantCountCompleted() {
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onPlayParticipantCountCompleted(getThis());
            }
        });
        onOperationCompleted(ConferenceOperation.PLAY_PARTICIPANT_COUNT, null);
    }

    protected void onPlayParticipantCountError(final Exception ex) {
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onPlayParticipantCountError(getThis(), ex);
            }
        });
        onOperationError(ConferenceOperation.PLAY_PARTICIPANT_COUNT, ex);
    }

    /**
     * Same ordering as the other started hooks: operation first, then the specific event.
     */
    protected void onPlayParticipantCountStarted() {
        onOperationStarted(ConferenceOperation.PLAY_PARTICIPANT_COUNT);
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onPlayParticipantCountStarted(getThis());
            }
        });
    }

    protected void onPlayRollCallCancelled() {
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onPlayRollCallCancelled(getThis());
            }
        });
        onOperationCancelled(ConferenceOperation.PLAY_ROLL_CALL);
    }

    protected void onPlayRollCallCompleted() {
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onPlayRollCallCompleted(getThis());
            }
        });
        onOperationCompleted(ConferenceOperation.PLAY_ROLL_CALL, null);
    }

    protected void onPlayRollCallError(final Exception ex) {
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onPlayRollCallError(getThis(), ex);
            }
        }, ex);
        onOperationError(ConferenceOperation.PLAY_ROLL_CALL, ex);
    }

    protected void onPlayRollCallStarted() {
        onOperationStarted(ConferenceOperation.PLAY_ROLL_CALL);
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onPlayRollCallStarted(getThis());
            }
        });
    }

    protected void onSetLectureModeCancelled() {
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onSetLectureModeCancelled(getThis());
            }
        });
        onOperationCancelled(ConferenceOperation.SET_LECTURE_MODE);
    }

    protected void onSetLectureModeCompleted() {
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onSetLectureModeCompleted(getThis());
            }
        });
        onOperationCompleted(ConferenceOperation.SET_LECTURE_MODE, null);
    }

    protected void onSetLectureModeError(final Exception ex) {
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onSetLectureModeError(getThis(), ex);
            }
        }, ex);
        onOperationError(ConferenceOperation.SET_LECTURE_MODE, ex);
    }

    /**
     * The requested value is passed both to the callback and to fireEvent as an extra argument.
     */
    protected void onSetLectureModeStarted(final boolean lecture) {
        onOperationStarted(ConferenceOperation.SET_LECTURE_MODE);
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onSetLectureModeStarted(getThis(), lecture);
            }
        }, lecture);
    }

    protected void onSetLockedModeCancelled() {
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onSetLockedModeCancelled(getThis());
            }
        });
        onOperationCancelled(ConferenceOperation.SET_LOCKED_MODE);
    }

    protected void onSetLockedModeCompleted() {
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onSetLockedModeCompleted(getThis());
            }
        });
        onOperationCompleted(ConferenceOperation.SET_LOCKED_MODE, null);
    }

    protected void onSetLockedModeError(final Exception ex) {
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onSetLockedModeError(getThis(), ex);
            }
        }, ex);
        onOperationError(ConferenceOperation.SET_LOCKED_MODE, ex);
    }

    /**
     * The flag is the requested value; onLockedModeChanged is the separate hook for a change of
     * the conference's locked mode.
     */
    protected void onSetLockedModeStarted(final boolean locked) {
        onOperationStarted(ConferenceOperation.SET_LOCKED_MODE);
        fireEvent(new AbstractEvent() {
            public void fireEvent(ConferenceListener listener) {
                listener.onSetLockedModeStarted(getThis(), locked);
            }
        }, locked);
    }
}
