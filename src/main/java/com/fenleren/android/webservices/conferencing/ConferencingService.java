/*
 * Declares the client contract for a conferencing web service. It extends WebService, and every
 * operation can throw WebServiceException. Dial-out and scheduling methods take an
 * AccountIdentifier, separate chair and conferee dial-number lists and a prompt identifier.
 * In-call commands address a live conference by conferenceId plus a participantId. Scheduled
 * dial-outs are handled by schedule, modify, delete and getConferenceTimers, with the last three
 * using a timerId. The checked exceptions differ per method, so callers must handle exactly the
 * set each signature declares.
 */
package com.fenleren.android.webservices.conferencing;

import com.fenleren.android.webservices.conferencing.entities.Conference;
import com.fenleren.android.webservices.conferencing.entities.ConferenceInfo;
import com.fenleren.android.webservices.conferencing.entities.ConferenceStatus;
import com.fenleren.android.webservices.conferencing.entities.ConferenceTimer;
import com.fenleren.android.webservices.conferencing.entities.DialoutInformation;
import com.fenleren.android.webservices.conferencing.entities.DialoutStatus;
import com.fenleren.android.webservices.conferencing.exceptions.ConferenceNotFoundException;
import com.fenleren.android.webservices.conferencing.exceptions.ConferencingException;
import com.fenleren.android.webservices.conferencing.exceptions.ParticipantNotFoundException;
import com.fenleren.android.webservices.conferencing.exceptions.ParticipantRoleException;
import com.fenleren.android.webservices.core.WebService;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.exceptions.AuthenticationException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;

import java.util.Date;
import java.util.List;

public interface ConferencingService extends WebService {
    /**
     * Chair and conferee numbers travel in two lists rather than one list with roles. The
     * call-recording, schedule and modify methods reuse the same parameter shape.
     */
    DialoutInformation dialoutInviteToConference(AccountIdentifier accountIdentifier, List<String> chairDialNumbers,
            List<String> confereeDialNumbers, String promptIdentifier) throws AuthenticationException,
            ConferencingException, WebServiceException;

    /**
     * Matches dialoutInviteToConference in parameters, exceptions and return type, so inputs
     * prepared for one fit the other unchanged.
     */
    DialoutInformation dialoutInviteToCallRecordingSession(AccountIdentifier accountIdentifier,
            List<String> chairDialNumbers, List<String> confereeDialNumbers, String promptIdentifier)
            throws AuthenticationException, ConferencingException, WebServiceException;

    /**
     * Like muteParticipantInput, and unlike end, lock, count, roll-call and lecture commands, this
     * declares no ParticipantRoleException.
     */
    void disconnectParticipant(String conferenceId, String participantId) throws ConferenceNotFoundException,
            ConferencingException, ParticipantNotFoundException, WebServiceException;

    /**
     * Beyond the conference and participant lookups, this declares ParticipantRoleException, so a
     * participant who exists can still be refused.
     */
    void endConference(String conferenceId, String participantId) throws ConferenceNotFoundException,
            ConferencingException, ParticipantNotFoundException, ParticipantRoleException, WebServiceException;

    /**
     * Returns a list for a single conferenceId and declares no AuthenticationException, unlike the
     * other account-based methods.
     */
    List<Conference> findConference(AccountIdentifier accountIdentifier, String conferenceId)
            throws ConferencingException, WebServiceException;

    ConferenceInfo getConferenceInfo(AccountIdentifier accountIdentifier) throws AuthenticationException,
            ConferencingException, WebServiceException;

    ConferenceStatus getConferenceStatus(String conferenceId) throws ConferenceNotFoundException, ConferencingException,
            WebServiceException;

    /**
     * Takes many call ids in one request and returns a list of DialoutStatus.
     */
    List<DialoutStatus> getDialoutCallStatus(List<String> callIds) throws ConferencingException, WebServiceException;

    /**
     * The lock flag picks locking or unlocking in the same call.
     */
    void lockConference(String conferenceId, String participantId, boolean lock) throws ConferenceNotFoundException,
            ConferencingException, ParticipantNotFoundException, ParticipantRoleException, WebServiceException;

    void muteParticipantInput(String conferenceId, String participantId, boolean mute)
            throws ConferenceNotFoundException, ConferencingException, ParticipantNotFoundException,
            WebServiceException;

    void playParticipantCount(String conferenceId, String participantId) throws ConferenceNotFoundException,
            ConferencingException, ParticipantNotFoundException, ParticipantRoleException, WebServiceException;

    void playRollCall(String conferenceId, String participantId) throws ConferenceNotFoundException,
            ConferencingException, ParticipantNotFoundException, ParticipantRoleException, WebServiceException;

    void setLectureMode(String conferenceId, String participantId, boolean lectureMode)
            throws ConferenceNotFoundException, ConferencingException, ParticipantNotFoundException,
            ParticipantRoleException, WebServiceException;

    void deleteScheduledConference(AccountIdentifier accountIdentifier, String timerId)
            throws AuthenticationException, ConferencingException, WebServiceException;

    /**
     * Declares no ConferencingException. Its String result matches the timerId tag of
     * ScheduleDialoutInviteToConferenceResponse in ConferencingSpec.
     */
    String scheduleDialoutInviteToConference(AccountIdentifier accountIdentifier, Date scheduleDate, String description,
            List<String> chairDialNumbers, List<String> confereeDialNumbers, String promptIdentifier)
            throws AuthenticationException, WebServiceException;

    /**
     * Takes a timerId plus every field the schedule method takes.
     */
    void modifyScheduledConference(AccountIdentifier accountIdentifier, String timerId, Date scheduleDate,
            String description, List<String> chairDialNumbers, List<String> confereeDialNumbers, String promptIdentifier)
            throws AuthenticationException, ConferencingException, WebServiceException;

    /**
     * Like scheduleDialoutInviteToConference, declares only AuthenticationException and
     * WebServiceException.
     */
    List<ConferenceTimer> getConferenceTimers(AccountIdentifier accountIdentifier) throws AuthenticationException,
            WebServiceException;
}
