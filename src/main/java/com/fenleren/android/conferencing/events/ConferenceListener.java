/*
 * Declares the callbacks a conference raises. Six operations each get started, completed, error
 * and cancelled callbacks: adding participants, ending the conference, playing the participant
 * count, playing the roll call, setting lecture mode and setting locked mode. There are also
 * change notices for active state, duration, lecture mode and locked mode, and a notice for each
 * new participant. Generic operation callbacks are inherited from OperationListener, keyed by
 * ConferenceOperation.
 */
package com.fenleren.android.conferencing.events;

import com.fenleren.android.conferencing.Conference;
import com.fenleren.android.conferencing.Participant;

import java.util.List;

public interface ConferenceListener
        extends OperationListener<Conference, Conference.ConferenceOperation, ConferenceListener>
{
    /**
     * Change notices pass only the conference, so a listener must read the new value from the
     * source itself.
     */
    void onActiveStateChanged(Conference source);

    void onAddParticipantsCancelled(Conference source);
    /**
     * Completed callbacks in this interface carry no result; only the conference is passed.
     */
    void onAddParticipantsCompleted(Conference source);
    void onAddParticipantsError(Conference source, Exception ex);
    /**
     * Receives the prompt id and the chair and conferee number lists, the same data that
     * conference creation reports.
     */
    void onAddParticipantsStarted(Conference source, String promptId,
                                                     List<String> chairs,
                                                     List<String> conferees);

    void onDurationChanged(Conference source);

    void onEndConferenceCancelled(Conference source);
    void onEndConferenceCompleted(Conference source);
    void onEndConferenceError(Conference source, Exception ex);
    void onEndConferenceStarted(Conference source);

    void onLectureModeChanged(Conference source);

    void onLockedModeChanged(Conference source);

    void onNewParticipant(Conference source, Participant newParticipant);

    void onPlayParticipantCountCancelled(Conference source);
    void onPlayParticipantCountCompleted(Conference source);
    void onPlayParticipantCountError(Conference source, Exception ex);
    void onPlayParticipantCountStarted(Conference source);

    void onPlayRollCallCancelled(Conference source);
    void onPlayRollCallCompleted(Conference source);
    void onPlayRollCallError(Conference source, Exception ex);
    void onPlayRollCallStarted(Conference source);

    void onSetLectureModeCancelled(Conference source);
    void onSetLectureModeCompleted(Conference source);
    void onSetLectureModeError(Conference source, Exception ex);
    void onSetLectureModeStarted(Conference source, boolean lectureMode);

    void onSetLockedModeCancelled(Conference source);
    void onSetLockedModeCompleted(Conference source);
    void onSetLockedModeError(Conference source, Exception ex);
    void onSetLockedModeStarted(Conference source, boolean lockedMode);
}
