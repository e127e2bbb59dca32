/*
 * Implements ConferenceListener with empty bodies, so a subclass overrides only the conference
 * events it cares about and inherits the generic operation callbacks of AbstractOperationListener.
 * Each method here ignores its arguments and returns at once.
 */
package com.fenleren.android.conferencing.events;

import com.fenleren.android.conferencing.Conference;
import com.fenleren.android.conferencing.Conference.ConferenceOperation;
import com.fenleren.android.conferencing.Participant;

import java.util.List;

/**
 * Concrete despite its name, so it can be instantiated directly as a listener that ignores each
 * callback declared here.
 */
public class AbstractConferenceListener
        extends
        AbstractOperationListener<Conference, ConferenceOperation, ConferenceListener>
        implements
        ConferenceListener {

    /**
     * Carries no new value; the state is read from the conference.
     */
    @Override
    public void onActiveStateChanged(Conference conference) {
    }

    @Override
    public void onAddParticipantsCancelled(Conference conference) {
    }

    @Override
    public void onAddParticipantsCompleted(Conference conference) {
    }

    /**
     * ex is the exception handed to the event source's add-participants error hook.
     */
    @Override
    public void onAddParticipantsError(Conference conference, Exception ex) {
    }

    /**
     * The lists are the caller's own objects, passed through unchanged by the event source.
     */
    @Override
    public void onAddParticipantsStarted(Conference conference, String promptId,
            List<String> chairPhoneNumbers, List<String> confereePhoneNumbers) {
    }

    @Override
    public void onDurationChanged(Conference conference) {
    }

    @Override
    public void onEndConferenceCancelled(Conference conference) {
    }

    @Override
    public void onEndConferenceCompleted(Conference conference) {
    }

    @Override
    public void onEndConferenceError(Conference conference, Exception ex) {
    }

    @Override
    public void onEndConferenceStarted(Conference conference) {
    }

    @Override
    public void onLectureModeChanged(Conference conference) {
    }

    @Override
    public void onLockedModeChanged(Conference conference) {
    }

    /**
     * Fired after the event source logs the participant's phone number.
     */
    @Override
    public void onNewParticipant(Conference conference, Participant participant) {
    }

    @Override
    public void onPlayParticipantCountCancelled(Conference conference) {
    }

    @Override
    public void onPlayParticipantCountCompleted(Conference conference) {
    }

    @Override
    public void onPlayParticipantCountError(Conference conference, Exception ex) {
    }

    @Override
    public void onPlayParticipantCountStarted(Conference conference) {
    }

    @Override
    public void onPlayRollCallCancelled(Conference conference) {
    }

    @Override
    public void onPlayRollCallCompleted(Conference conference) {
    }

    @Override
    public void onPlayRollCallError(Conference conference, Exception ex) {
    }

    @Override
    public void onPlayRollCallStarted(Conference conference) {
    }

    @Override
    public void onSetLectureModeCancelled(Conference conference) {
    }

    @Override
    public void onSetLectureModeCompleted(Conference conference) {
    }

    @Override
    public void onSetLectureModeError(Conference conference, Exception ex) {
    }

    @Override
    public void onSetLectureModeStarted(Conference conference, boolean lecture) {
    }

    @Override
    public void onSetLockedModeCancelled(Conference conference) {
    }

    @Override
    public void onSetLockedModeCompleted(Conference conference) {
    }

    @Override
    public void onSetLockedModeError(Conference conference, Exception ex) {
    }

    @Override
    public void onSetLockedModeStarted(Conference conference, boolean locked) {
    }
}
