/*
 * Holds the XML vocabulary of the conferencing service as string constants: a namespace, an
 * endpoint postfix, and one nested abstract class per message or data type. Request classes carry
 * REQUEST_TAG, response classes RESPONSE_TAG and data types TYPE_NAME, each followed by the tags
 * of its children. Collection types add ITEM_TAG for their repeated child. The tags nest: a
 * DialoutInviteToConferenceResponse holds dialoutInformation, which holds a
 * dialoutIdentifierCollection whose dialoutIdentifier items carry id, phoneNumber, participantType
 * and errorInformation. Three enums at the end list fixed values for participant type,
 * announcement mode and audio format.
 */
package com.fenleren.android.webservices.conferencing;

/**
 * Holds only static members, so nothing here keeps state. Several nested class names match entity
 * classes in the entities package, so code using both must qualify one of them.
 */
public abstract class ConferencingSpec {
    /**
     * The namespace URI for the element names in this class, held in one constant.
     */
    public static final String XML_NS = "http://www.fenleren.com/webservices/vxsa/conferencing/v1_0_types/";

    public static final String DEFAULT_ENDPOINT_POSTFIX = "ConferencingService";

    /**
     * TYPE_NAME is capitalized, while every request's ACCOUNT_ID_TAG is the lowercase
     * accountIdentifier, so the two constants are not interchangeable.
     */
    public static abstract class AccountIdentifier {
        public static final String TYPE_NAME = "AccountIdentifier";
        public static final String ORG_ID_TAG = "orgID";
        public static final String PDN_TAG = "pdn";
    }

    /**
     * These are the tags of each participant item inside a ParticipantCollection. The
     * participantType value is the same string as DialoutIdentifier's PARTICIPANT_TYPE_TAG.
     */
    public static abstract class Participant {
        public static final String TYPE_NAME = "Participant";
        public static final String ID_TAG = "participantID";
        public static final String PHONE_NUMBER_TAG = "phoneNumber";
        public static final String TYPE_TAG = "participantType";
        public static final String MUTED_TAG = "audioInputMuted";
    }

    /**
     * Shares accessNumber and eight command-digit tag values with ConferenceInfo. When one of
     * these strings is edited, keep both classes in step.
     */
    public static abstract class Conference {
        public static final String TYPE_NAME = "Conference";
        public static final String ID_TAG = "conferenceID";
        public static final String ACCESS_NUMBER_TAG = "accessNumber";
        public static final String ANNOUNCEMENT_MODE_TAG = "announcementMode";
        public static final String END_ON_HANGUP_TAG = "endOnHangup";
        public static final String AUTOGAIN_CONTROL_TAG = "autoGainControl";
        public static final String MAX_PARTICIPANTS_TAG = "maxParticipants";
        public static final String LOCK_CMD_DIGITS_TAG = "lockCommandDigits";
        public static final String END_CMD_DIGITS_TAG = "endCommandDigits";
        public static final String LECTURE_CMD_DIGITS_TAG = "lectureCommandDigits";
        public static final String MUTE_CMD_DIGITS_TAG = "muteCommandDigits";
        public static final String ROLL_CALL_CMD_DIGITS_TAG = "rollCallCommandDigits";
        public static final String PARTICIPANT_COUNT_CMD_DIGITS_TAG = "participantCountCommandDigits";
        /**
         * The constant names say start and stop, but the tag values are recordCommandDigits and
         * endRecordCommandDigits. Match on the value when reading XML.
         */
        public static final String START_RECORDING_CMD_DIGITS_TAG = "recordCommandDigits";
        public static final String STOP_RECORDING_CMD_DIGITS_TAG = "endRecordCommandDigits";
    }

    /**
     * Repeats Conference's eight command-digit tags with identical values and adds passcodes and a
     * subscriber name. Unlike Conference, it has no ID tag.
     */
    public static abstract class ConferenceInfo {
        public static final String TYPE_NAME = "ConferenceInfo";
        public static final String ACCESS_NUMBER_TAG = "accessNumber";
        public static final String CHAIR_PASSCODE_TAG = "chairPasscode";
        public static final String CONFEREE_PASSCODE_TAG = "confereePasscode";
        public static final String SUBSCRIBER_NAME_TAG = "subscriberName";
        public static final String END_CMD_DIGITS_TAG = "endCommandDigits";
        public static final String LOCK_CMD_DIGITS_TAG = "lockCommandDigits";
        public static final String MUTE_CMD_DIGITS_TAG = "muteCommandDigits";
        public static final String ROLL_CALL_CMD_DIGITS_TAG = "rollCallCommandDigits";
        public static final String PARTICIPANT_COUNT_CMD_DIGITS_TAG = "participantCountCommandDigits";
        public static final String START_RECORDING_CMD_DIGITS_TAG = "recordCommandDigits";
        public static final String STOP_RECORDING_CMD_DIGITS_TAG = "endRecordCommandDigits";
        public static final String LECTURE_CMD_DIGITS_TAG = "lectureCommandDigits";
    }

    /**
     * PARTICIPANT_COLLECTION_TAG leads to a ParticipantCollection of participant items described
     * by the Participant tags. The duration tag's value names seconds as the unit.
     */
    public static abstract class ConferenceStatus {
        public static final String TYPE_NAME = "ConferenceStatus";
        public static final String DURATION_TAG = "durationSeconds";
        public static final String CONFERENCE_LOCKED_TAG = "conferenceLocked";
        public static final String LECTURE_MODE_TAG = "lectureMode";
        public static final String CONFERENCE_ID_TAG = "conferenceID";
        public static final String PARTICIPANT_COLLECTION_TAG = "participantCollection";
    }

    /**
     * ID_TAG is id, the same string CallIdentifierCollection uses for its items and DialoutStatus
     * for its ID_TAG.
     */
    public static abstract class DialoutIdentifier {
        public static final String TYPE_NAME = "DialoutIdentifier";
        public static final String ID_TAG = "id";
        public static final String PHONE_NUMBER_TAG = "phoneNumber";
        public static final String PARTICIPANT_TYPE_TAG = "participantType";
        public static final String ERROR_INFO_TAG = "errorInformation";
    }

    /**
     * Pairs the conference id with a dialoutIdentifierCollection. That collection's ITEM_TAG is
     * dialoutIdentifier, whose children are the DialoutIdentifier tags above.
     */
    public static abstract class DialoutInformation {
        public static final String TYPE_NAME = "DialoutInformation";
        public static final String CONFERENCE_ID_TAG = "conferenceID";
        public static final String DIALOUT_ID_COLLECTION_TAG = "dialoutIdentifierCollection";
    }

    /**
     * Each dialoutStatus item in a DialoutStatusCollection carries these two tags.
     */
    public static abstract class DialoutStatus {
        public static final String TYPE_NAME = "DialoutStatus";
        public static final String ID_TAG = "id";
        public static final String STATUS_TAG = "status";
    }

    /**
     * Each number in a dial-number collection is a dialNumber item. Requests name these
     * collections chairDialNumberCollection and confereeDialNumberCollection.
     */
    public static abstract class DialNumberCollection {
        public static final String TYPE_NAME = "DialNumberCollection";
        public static final String ITEM_TAG = "dialNumber";
    }

    /**
     * Uses chairDialNumberList and confereeDialNumberList where the requests use the Collection
     * names. It also uses timerId with a lowercase d where the modify and delete requests use
     * timerID. Read timers with this class's constants, not the request ones.
     */
    public static abstract class ConferenceTimer {
        public static final String TYPE_NAME = "ConferenceTimer";
        public static final String TIMER_ID_TAG = "timerId";
        public static final String CHAIR_DIAL_NUMBER_LIST_TAG = "chairDialNumberList";
        public static final String CONFEREE_DIAL_NUMBER_LIST_TAG = "confereeDialNumberList";
        public static final String DATE_TAG = "date";
        public static final String PROMPT_ID_TAG = "promptIdentifer";
        public static final String DESCRIPTION_TAG = "description";
    }

    /**
     * Each collection class pairs a type name with the element name of its repeated item. For this
     * class, the items are participant elements.
     */
    public static abstract class ParticipantCollection {
        public static final String TYPE_NAME = "ParticipantCollection";
        public static final String ITEM_TAG = "participant";
    }

    public static abstract class ConferenceCollection {
        public static final String TYPE_NAME = "ConferenceCollection";
        public static final String ITEM_TAG = "conference";
    }

    public static abstract class ConferenceTimerCollection {
        public static final String TYPE_NAME = "ConferenceTimerCollection";
        public static final String ITEM_TAG = "conferenceTimer";
    }

    public static abstract class DialoutIdentifierCollection {
        public static final String TYPE_NAME = "DialoutIdentifierCollection";
        public static final String ITEM_TAG = "dialoutIdentifier";
    }

    public static abstract class DialoutStatusCollection {
        public static final String TYPE_NAME = "DialoutStatusCollection";
        public static final String ITEM_TAG = "dialoutStatus";
    }

    /**
     * ITEM_TAG is the bare id, not a dedicated call-id element name.
     */
    public static abstract class CallIdentifierCollection {
        public static final String TYPE_NAME = "CallIdentifierCollection";
        public static final String ITEM_TAG = "id";
    }

    /**
     * The only response class with no child tag. Each void method of ConferencingService has a
     * request class here but no response class of its own.
     */
    public static abstract class ConferencingVoidResponse {
        public static final String RESPONSE_TAG = "ConferencingVoidResponse";
    }

    /**
     * Takes only an account identifier. The response lists timers under conferenceTimerCollection,
     * whose items are conferenceTimer elements.
     */
    public static abstract class GetConferenceTimersRequest {
        public static final String REQUEST_TAG = "GetConferenceTimersRequest";
        public static final String ACCOUNT_ID_TAG = "accountIdentifier";
    }

    public static abstract class GetConferenceTimersResponse {
        public static final String RESPONSE_TAG = "GetConferenceTimersResponse";
        public static final String CONFERENCE_TIMER_COLLECTION_TAG = "conferenceTimerCollection";
    }

    public static abstract class ScheduleDialoutInviteToConferenceRequest {
        public static final String REQUEST_TAG = "ScheduleDialoutInviteToConferenceRequest";
        public static final String ACCOUNT_ID_TAG = "accountIdentifier";
        public static final String SCHEDULE_DATE_TAG = "scheduleDate";
        public static final String DESCRIPTION_TAG = "description";
        public static final String CHAIR_DIAL_NUMBER_COLLECTION_TAG = "chairDialNumberCollection";
        public static final String CONFEREE_DIAL_NUMBER_COLLECTION_TAG = "confereeDialNumberCollection";
        public static final String PROMPT_ID_TAG = "promptIdentifer";
    }

    /**
     * The new timer comes back under timerId. The modify and delete requests send it under
     * timerID, so the two tags differ in case.
     */
    public static abstract class ScheduleDialoutInviteToConferenceResponse {
        public static final String RESPONSE_TAG = "ScheduleDialoutInviteToConferenceResponse";
        public static final String TIMER_ID_TAG = "timerId";
    }

    /**
     * Same child tags as the schedule request, plus TIMER_ID_TAG.
     */
    public static abstract class ModifyScheduledConferenceRequest {
        public static final String REQUEST_TAG = "ModifyScheduledConferenceRequest";
        public static final String ACCOUNT_ID_TAG = "accountIdentifier";
        public static final String TIMER_ID_TAG = "timerID";
        public static final String SCHEDULE_DATE_TAG = "scheduleDate";
        public static final String DESCRIPTION_TAG = "description";
        public static final String CHAIR_DIAL_NUMBER_COLLECTION_TAG = "chairDialNumberCollection";
        public static final String CONFEREE_DIAL_NUMBER_COLLECTION_TAG = "confereeDialNumberCollection";
        public static final String PROMPT_ID_TAG = "promptIdentifer";
    }

    public static abstract class DeleteScheduledConferenceRequest {
        public static final String REQUEST_TAG = "DeleteScheduledConferenceRequest";
        public static final String ACCOUNT_ID_TAG = "accountIdentifier";
        public static final String TIMER_ID_TAG = "timerID";
    }

    /**
     * This request and the call-recording request share every child tag value and differ only in
     * REQUEST_TAG. Their responses likewise differ only in RESPONSE_TAG.
     */
    public static abstract class DialoutInviteToConferenceRequest {
        public static final String REQUEST_TAG = "DialoutInviteToConferenceRequest";
        public static final String ACCOUNT_ID_TAG = "accountIdentifier";
        public static final String CHAIR_DIAL_NUMBER_COLLECTION_TAG = "chairDialNumberCollection";
        public static final String CONFEREE_DIAL_NUMBER_COLLECTION_TAG = "confereeDialNumberCollection";
        public static final String PROMPT_ID_TAG = "promptIdentifer";
    }

    public static abstract class DialoutInviteToConferenceResponse {
        public static final String RESPONSE_TAG = "DialoutInviteToConferenceResponse";
        public static final String DIALOUT_INFO_TAG = "dialoutInformation";
    }

    public static abstract class DialoutInviteToCallRecordingSessionRequest {
        public static final String REQUEST_TAG = "DialoutInviteToCallRecordingSessionRequest";
        public static final String ACCOUNT_ID_TAG = "accountIdentifier";
        public static final String CHAIR_DIAL_NUMBER_COLLECTION_TAG = "chairDialNumberCollection";
        public static final String CONFEREE_DIAL_NUMBER_COLLECTION_TAG = "confereeDialNumberCollection";
        public static final String PROMPT_ID_TAG = "promptIdentifer";
    }

    public static abstract class DialoutInviteToCallRecordingSessionResponse {
        public static final String RESPONSE_TAG = "DialoutInviteToCallRecordingSessionResponse";
        public static final String DIALOUT_INFO_TAG = "dialoutInformation";
    }

    /**
     * The disconnect, end, lock, mute, count, roll-call and lecture requests all address a
     * conference and participant through conferenceID and participantID. Lock, mute and lecture
     * each add one flag tag.
     */
    public static abstract class DisconnectParticipantRequest {
        public static final String REQUEST_TAG = "DisconnectParticipantRequest";
        public static final String CONFERENCE_ID_TAG = "conferenceID";
        public static final String PARTICIPANT_ID_TAG = "participantID";
    }

    public static abstract class EndConferenceRequest {
        public static final String REQUEST_TAG = "EndConferenceRequest";
        public static final String CONFERENCE_ID_TAG = "conferenceID";
        public static final String PARTICIPANT_ID_TAG = "participantID";
    }

    /**
     * The only request with both accountIdentifier and conferenceID. Its response wraps a
     * conferenceCollection of conference items.
     */
    public static abstract class FindConferenceRequest {
        public static final String REQUEST_TAG = "FindConferenceRequest";
        public static final String ACCOUNT_ID_TAG = "accountIdentifier";
        public static final String CONFERENCE_ID_TAG = "conferenceID";
    }

    public static abstract class FindConferenceResponse {
        public static final String RESPONSE_TAG = "FindConferenceResponse";
        public static final String CONFERENCE_COLLECTION_TAG = "conferenceCollection";
    }

    public static abstract class GetConferenceInfoRequest {
        public static final String REQUEST_TAG = "GetConferenceInfoRequest";
        public static final String ACCOUNT_ID_TAG = "accountIdentifier";
    }

    public static abstract class GetConferenceInfoResponse {
        public static final String RESPONSE_TAG = "GetConferenceInfoResponse";
        public static final String CONFERENCE_INFO_TAG = "conferenceInfo";
    }

    public static abstract class GetConferenceStatusRequest {
        public static final String REQUEST_TAG = "GetConferenceStatusRequest";
        public static final String CONFERENCE_ID_TAG = "conferenceID";
    }

    public static abstract class GetConferenceStatusResponse {
        public static final String RESPONSE_TAG = "GetConferenceStatusResponse";
        public static final String CONFERENCE_STATUS_TAG = "conferenceStatus";
    }

    /**
     * Sends a callIdentifierCollection of id items and gets back a dialoutStatusCollection of
     * dialoutStatus items.
     */
    public static abstract class GetDialoutCallStatusRequest {
        public static final String REQUEST_TAG = "GetDialoutCallStatusRequest";
        public static final String CALL_ID_COLLECTION_TAG = "callIdentifierCollection";
    }

    public static abstract class GetDialoutCallStatusResponse {
        public static final String RESPONSE_TAG = "GetDialoutCallStatusResponse";
        public static final String DIALOUT_STATUS_COLLECTION_TAG = "dialoutStatusCollection";
    }

    public static abstract class LockConferenceRequest {
        public static final String REQUEST_TAG = "LockConferenceRequest";
        public static final String CONFERENCE_ID_TAG = "conferenceID";
        public static final String PARTICIPANT_ID_TAG = "participantID";
        public static final String LOCK_TAG = "lock";
    }

    public static abstract class MuteParticipantInputRequest {
        public static final String REQUEST_TAG = "MuteParticipantInputRequest";
        public static final String CONFERENCE_ID_TAG = "conferenceID";
        public static final String PARTICIPANT_ID_TAG = "participantID";
        public static final String MUTE_TAG = "mute";
    }

    public static abstract class PlayParticipantCountRequest {
        public static final String REQUEST_TAG = "PlayParticipantCountRequest";
        public static final String CONFERENCE_ID_TAG = "conferenceID";
        public static final String PARTICIPANT_ID_TAG = "participantID";
    }

    public static abstract class PlayRollCallRequest {
        public static final String REQUEST_TAG = "PlayRollCallRequest";
        public static final String CONFERENCE_ID_TAG = "conferenceID";
        public static final String PARTICIPANT_ID_TAG = "participantID";
    }

    public static abstract class SetLectureModeRequest {
        public static final String REQUEST_TAG = "SetLectureModeRequest";
        public static final String CONFERENCE_ID_TAG = "conferenceID";
        public static final String PARTICIPANT_ID_TAG = "participantID";
        public static final String LECTURE_MODE_TAG = "lectureMode";
    }

    /**
     * Two roles, matching the split between chair and conferee dial-number lists in the dial-out
     * requests.
     */
    public static enum ParticipantType {
        CHAIR,
        CONFEREE
    }

    /**
     * Three modes. NONE is a value of its own, so a missing mode and a disabled announcement are
     * different cases.
     */
    public static enum ConferenceAnnouncementMode {
        NAME,
        TONE,
        NONE
    }

    /**
     * Two formats. No tag in this class names an audio format element.
     */
    public static enum AudioFormat {
        ULAW,
        PCM_SIGNED
    }
}
