/*
 * Implements the conferencing operations over SOAP by building one request object from each
 * method's arguments and pairing it with a new, empty response object of the matching kind. Both
 * objects go to the inherited performRequest, which sends the request. For the methods with a
 * result, whatever performRequest yields for that response type is returned unchanged. The void
 * operations all share ConferencingVoidResponse and ignore what performRequest returns. No state
 * is kept between calls apart from what the base class holds, so calls need no fixed order.
 */
package com.fenleren.android.webservices.conferencing;

import com.fenleren.android.common.utils.Tags;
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
import com.fenleren.android.webservices.conferencing.soap.ConferencingVoidResponse;
import com.fenleren.android.webservices.conferencing.soap.DialoutInviteToConferenceRequest;
import com.fenleren.android.webservices.conferencing.soap.DialoutInviteToConferenceResponse;
import com.fenleren.android.webservices.conferencing.soap.DisconnectParticipantRequest;
import com.fenleren.android.webservices.conferencing.soap.EndConferenceRequest;
import com.fenleren.android.webservices.conferencing.soap.FindConferenceRequest;
import com.fenleren.android.webservices.conferencing.soap.FindConferenceResponse;
import com.fenleren.android.webservices.conferencing.soap.GetConferenceInfoRequest;
import com.fenleren.android.webservices.conferencing.soap.GetConferenceInfoResponse;
import com.fenleren.android.webservices.conferencing.soap.GetConferenceStatusRequest;
import com.fenleren.android.webservices.conferencing.soap.GetConferenceStatusResponse;
import com.fenleren.android.webservices.conferencing.soap.GetDialoutCallStatusRequest;
import com.fenleren.android.webservices.conferencing.soap.GetDialoutCallStatusResponse;
import com.fenleren.android.webservices.conferencing.soap.LockConferenceRequest;
import com.fenleren.android.webservices.conferencing.soap.MuteParticipantInputRequest;
import com.fenleren.android.webservices.conferencing.soap.PlayParticipantCountRequest;
import com.fenleren.android.webservices.conferencing.soap.PlayRollCallRequest;
import com.fenleren.android.webservices.conferencing.soap.SetLectureModeRequest;
import com.fenleren.android.webservices.core.SoapWebServiceBase;
import com.fenleren.android.webservices.core.entities.AccountIdentifier;
import com.fenleren.android.webservices.core.exceptions.AuthenticationException;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;
import com.fenleren.android.webservices.core.soap.SoapOperationFactory;

import java.util.Date;
import java.util.List;

/**
 * The checked exceptions each method declares differ by operation. Only the methods acting on a
 * participant who must hold a role declare ParticipantRoleException: endConference,
 * lockConference, playParticipantCount, playRollCall and setLectureMode.
 */
public class SoapConferencingService extends SoapWebServiceBase implements ConferencingService {

	public SoapConferencingService(SoapOperationFactory soapOperationFactory) {
		// TAG is declared at the bottom of the class, but as a static final field it is set during
		// class initialization, before any constructor runs, so the base class never receives an
		// unset tag here. The second argument is the fixed service name handed to the base class.
		super(TAG, "ConferencingService", soapOperationFactory);
	}

	@Override
	public void deleteScheduledConference(AccountIdentifier accountId, String timerId)
			throws AuthenticationException, ConferencingException, WebServiceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public DialoutInformation dialoutInviteToCallRecordingSession(AccountIdentifier accountId, List<String> chairNumbers,
			List<String> confereeNumbers, String promptId) throws AuthenticationException, ConferencingException,
			WebServiceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public DialoutInformation dialoutInviteToConference(AccountIdentifier accountId, List<String> chairNumbers,
			List<String> confereeNumbers, String promptId) throws AuthenticationException, ConferencingException,
			WebServiceException {
		// The request constructor takes promptId before the number lists, unlike this method's
		// parameter order. Both lists are List<String>, so swapping chair and conferee numbers
		// would still compile.
		DialoutInviteToConferenceRequest req = new DialoutInviteToConferenceRequest(accountId, promptId, chairNumbers, confereeNumbers);
		// A new response object is made on every call, so nothing parsed for one invite is left
		// over for the next call on this instance.
		DialoutInviteToConferenceResponse resp = new DialoutInviteToConferenceResponse();
		// The DialoutIdentifier entries in the returned value carry call ids, which are the values
		// getDialoutCallStatus takes to check the progress of these calls later.
		return performRequest(req, resp);
	}

	@Override
	public void disconnectParticipant(String conferenceId, String participantId) throws ConferenceNotFoundException,
			ConferencingException, ParticipantNotFoundException, WebServiceException {
		// Neither id is checked here. The declared ConferenceNotFoundException and
		// ParticipantNotFoundException are how an unknown conference or participant is reported to
		// the caller.
		DisconnectParticipantRequest req = new DisconnectParticipantRequest(conferenceId, participantId);
		ConferencingVoidResponse resp = new ConferencingVoidResponse();
		// The return value of performRequest is dropped, because the void response carries nothing
		// the caller needs.
		performRequest(req, resp);
	}

	@Override
	public void endConference(String conferenceId, String participantId) throws ConferenceNotFoundException,
			ConferencingException, ParticipantNotFoundException, ParticipantRoleException, WebServiceException {
		// Unlike disconnectParticipant, this operation also declares ParticipantRoleException, so
		// the participant id given stands for the one asking to end the call.
		EndConferenceRequest req = new EndConferenceRequest(conferenceId, participantId);
		ConferencingVoidResponse resp = new ConferencingVoidResponse();
		performRequest(req, resp);
	}

	@Override
	public List<Conference> findConference(AccountIdentifier accountId, String conferenceId)
			throws ConferencingException, WebServiceException {
		// conferenceId is passed as given; this method does no trimming or empty check.
		FindConferenceRequest req = new FindConferenceRequest(accountId, conferenceId);
		// Unlike getConferenceInfo, this method declares no AuthenticationException, even though
		// it also takes an account identifier.
		FindConferenceResponse resp = new FindConferenceResponse();
		return performRequest(req, resp);
	}

	@Override
	public ConferenceInfo getConferenceInfo(AccountIdentifier accountId) throws AuthenticationException,
			ConferencingException, WebServiceException {
		// Only the account identifier is sent, with no conference id, so the result describes the
		// account's conference setup rather than a running call.
		GetConferenceInfoRequest req = new GetConferenceInfoRequest(accountId);
		GetConferenceInfoResponse resp = new GetConferenceInfoResponse();
		return performRequest(req, resp);
	}

	@Override
	public ConferenceStatus getConferenceStatus(String conferenceId) throws ConferenceNotFoundException,
			ConferencingException, WebServiceException {
		// The lookup uses the conference id alone, with no account identifier, so any id obtained
		// from findConference or a dial-out result can be passed straight in.
		GetConferenceStatusRequest req = new GetConferenceStatusRequest(conferenceId);
		GetConferenceStatusResponse resp = new GetConferenceStatusResponse();
		return performRequest(req, resp);
	}

	@Override
	public List<ConferenceTimer> getConferenceTimers(AccountIdentifier accountId) throws AuthenticationException,
			WebServiceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<DialoutStatus> getDialoutCallStatus(List<String> callIds) throws ConferencingException,
			WebServiceException {
		// The call ids are passed unchanged; an empty or null list reaches the request as is.
		GetDialoutCallStatusRequest req = new GetDialoutCallStatusRequest(callIds);
		GetDialoutCallStatusResponse resp = new GetDialoutCallStatusResponse();
		// Each DialoutStatus returned pairs a call id with its TransferStatus, letting the caller
		// match the results back to the ids it sent.
		return performRequest(req, resp);
	}

	@Override
	public void lockConference(String conferenceId, String participantId, boolean lock)
			throws ConferenceNotFoundException, ConferencingException, ParticipantNotFoundException,
			ParticipantRoleException, WebServiceException {
		// lock is forwarded as given; this method applies no default.
		LockConferenceRequest req = new LockConferenceRequest(conferenceId, participantId, lock);
		ConferencingVoidResponse resp = new ConferencingVoidResponse();
		performRequest(req, resp);
	}

	@Override
	public void modifyScheduledConference(AccountIdentifier accountId, String timerId, Date scheduledTime,
			String description, List<String> chairNumbers, List<String> confereeNumbers, String promptId)
			throws AuthenticationException, ConferencingException, WebServiceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void muteParticipantInput(String conferenceId, String participantToMuteId, boolean mute)
			throws ConferenceNotFoundException, ConferencingException, ParticipantNotFoundException, WebServiceException {
		// Here the id names the participant being muted, not a chair acting on them, and no
		// ParticipantRoleException is declared. The same request with mute set to false asks for
		// the input to be unmuted.
		MuteParticipantInputRequest req = new MuteParticipantInputRequest(conferenceId, participantToMuteId, mute);
		ConferencingVoidResponse resp = new ConferencingVoidResponse();
		performRequest(req, resp);
	}

	@Override
	public void playParticipantCount(String conferenceId, String participantId) throws ConferenceNotFoundException,
			ConferencingException, ParticipantNotFoundException, ParticipantRoleException, WebServiceException {
		// The participant id is sent along with the conference id. ParticipantRoleException is
		// declared for the case where that participant may not ask for the count.
		PlayParticipantCountRequest req = new PlayParticipantCountRequest(conferenceId, participantId);
		ConferencingVoidResponse resp = new ConferencingVoidResponse();
		performRequest(req, resp);
	}

	@Override
	public void playRollCall(String conferenceId, String chairParticipantId) throws ConferenceNotFoundException,
			ConferencingException, ParticipantNotFoundException, ParticipantRoleException, WebServiceException {
		// The id is forwarded as the chair participant. A non-chair id is expected to come back as
		// the declared ParticipantRoleException.
		PlayRollCallRequest req = new PlayRollCallRequest(conferenceId, chairParticipantId);
		ConferencingVoidResponse resp = new ConferencingVoidResponse();
		performRequest(req, resp);
	}

	@Override
	public String scheduleDialoutInviteToConference(AccountIdentifier accountId, Date scheduledTime, String description,
			List<String> chairNumbers, List<String> confereeNumbers, String promptId) throws AuthenticationException,
			WebServiceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setLectureMode(String conferenceId, String moderatorId, boolean enableLectureMode)
			throws ConferenceNotFoundException, ConferencingException, ParticipantNotFoundException, ParticipantRoleException, WebServiceException {
		// The moderator id is sent with the flag, so one request both turns lecture mode on and
		// off. Role checks are left to the service, surfacing as ParticipantRoleException.
		SetLectureModeRequest req = new SetLectureModeRequest(conferenceId, moderatorId, enableLectureMode);
		ConferencingVoidResponse resp = new ConferencingVoidResponse();
		performRequest(req, resp);
	}

	/**
	 * This field is package-private and static, and its only use shown here is as the tag passed
	 * to the base constructor.
	 */
	static final String TAG = Tags.getTag(SoapConferencingService.class);
}
