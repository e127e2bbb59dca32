/*
 * Follows the outbound calls of one dialout request for a conference. The constructor turns each
 * dialout identifier into a participant, marked invited or failed, and counts the calls with a
 * usable call id. Each onUpdate asks the service for the status of calls still UNKNOWN, and sync
 * moves participants to accepted or failed, calling markCompleted once no call is still UNKNOWN. A
 * "Status not found" fault instead expires the remaining calls and completes the updater.
 */
package com.fenleren.android.conferencing;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.conferencing.Participant.InvitationState;
import com.fenleren.android.conferencing.polling.AbstractUpdater;
import com.fenleren.android.conferencing.polling.UpdaterListener;
import com.fenleren.android.webservices.conferencing.entities.DialoutIdentifier;
import com.fenleren.android.webservices.conferencing.entities.DialoutInformation;
import com.fenleren.android.webservices.conferencing.entities.DialoutStatus;
import com.fenleren.android.webservices.conferencing.exceptions.ConferencingException;
import com.fenleren.android.webservices.core.entities.Fault;
import com.fenleren.android.webservices.core.entities.TransferStatus;
import com.fenleren.android.webservices.core.exceptions.WebServiceException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DialoutStatusUpdater extends AbstractUpdater<UpdaterListener> {

	
	/**
	 * Pairs a participant with the server call id used to poll its status; neither field may be
	 * null.
	 */
	static class DialoutStatusItem {
		final Participant participant;
		final String callId;

		DialoutStatusItem(Participant participant, String callId) {
			super();
			
		    Preconditions.checkNotNull(participant, "participant");
		    Preconditions.checkNotNull(callId, "callId");
			
			this.participant = participant;
			this.callId = callId;
		}
	}


	final ConferencingContext m_context;

	final Conference m_conference;

	final List<DialoutStatusItem> m_calls;
	final Map<String, DialoutStatusItem> m_mapByCallId;

	/**
	 * Number of calls still waiting for a final status: counted in the constructor and replaced by
	 * every sync.
	 */
	int m_pendingCallCount;


	public DialoutStatusUpdater(ConferencingContext context, Conference conference, DialoutInformation dialoutInfo) {
		super();
	    Preconditions.checkNotNull(context, "context");
	    Preconditions.checkNotNull(conference, "conference");
	    Preconditions.checkNotNull(dialoutInfo, "dialoutInfo");
	    
	    m_context = context;
	    m_conference = conference;
	    
	    List<DialoutIdentifier> dialoutIds = dialoutInfo.getDialoutIds();
	    
	    int count = dialoutIds.size();
	    
	    List<DialoutStatusItem> calls = new ArrayList<DialoutStatusItem>(count);
	    Map<String, DialoutStatusItem> mapByCallId = new HashMap<String, DialoutStatusItem>(count);

	    m_pendingCallCount = 0;
	    
	    // Each participant is first reset to UNKNOWN and INVITED; an invalid call id then
	    // overrides this with GENERAL_EXCEPTION and INVITATION_FAILED. A call marked that way is
	    // not counted as pending and is never polled, because onUpdate sends only UNKNOWN calls.
	    for (int i = 0; i < dialoutIds.size(); i++) {
	    	DialoutIdentifier id = dialoutIds.get(i);
	    	String phoneNumber = id.getPhoneNumber();
	    	String callId = id.getCallId();
	    	String errorInfo =  id.getErrorInfo();

	    	Participant p = m_conference.findOrAddParticipant(phoneNumber);
	       
	    	p.updateTransferStatus(TransferStatus.UNKNOWN);
	    	p.updateInvitationState(InvitationState.INVITED);	    	

	    	if (errorInfo != null && errorInfo.length() > 0)
	    		p.updateTransferError(errorInfo);
	    	
	    	if (!isValidCallId(callId)) {
	    		p.updateTransferStatus(TransferStatus.GENERAL_EXCEPTION);
	    		p.updateInvitationState(InvitationState.INVITATION_FAILED);
	    	} else {
		    	m_pendingCallCount++;
		    }
	    	
	    	DialoutStatusItem item = new DialoutStatusItem(p, callId);
	    	
	    	calls.add(item);
	    	// With a duplicate call id, the later item replaces the earlier one in the map, while
	    	// both stay in m_calls.
	    	mapByCallId.put(callId, item);
	    }
		
	    m_calls = Collections.unmodifiableList(calls);
	    m_mapByCallId = Collections.unmodifiableMap(mapByCallId);
	}
	

	/**
	 * True only when the fault detail contains the server text "Status not found"; a null fault or
	 * a null detail counts as false.
	 */
	private boolean isCallStatusExpiredFault(Fault fault) {
		if (fault == null)
			return false;
		
		String detail = fault.getDetail();
        if (detail == null)
        	return false;
        
        // Matched against the fault detail text sent by the server.
        if (detail.contains("Status not found"))
        	return true;
        
        return false;
	}

	
	/**
	 * Examples: null or "" gives false, " -1 " trims to -1 and gives false, "42" gives true, and
	 * "abc" fails to parse but still gives true.
	 */
	private boolean isValidCallId(String callId) {
	    if (callId == null || callId.length() == 0)
	        return false;

	    boolean canParse = false;
	    Integer number = null;
	    
	    try {
	    	number = Integer.parseInt(callId.trim());
	    	canParse = true;
	    } catch (NumberFormatException e) {}
	    
	    if (canParse && (number == -1) )
	    	return false;
	    
	    return true;
	}
	
	
	/**
	 * Only statuses returned as UNKNOWN count as pending; a call left out of the response does
	 * not. Example: TRANSFERRED plus UNKNOWN gives a count of 1, so the updater is not completed.
	 */
	private void sync(List<DialoutStatus> list) {
		int pendingCount = 0;
		for (DialoutStatus status : list) {
			DialoutStatusItem item = m_mapByCallId.get(status.getCallId());
	        TransferStatus transferStatus = status.getStatus();

	       item.participant.updateTransferStatus(transferStatus);
	       
	        switch (transferStatus) {
	        case UNKNOWN:
	        	pendingCount++;
	        	break;
	        case TRANSFERRED:
	            item.participant.updateInvitationState(InvitationState.INVITATION_ACCEPTED);
	            break;
	        // Any other status, including error statuses, ends the invitation as failed.
	        default:
	        	item.participant.updateInvitationState(InvitationState.INVITATION_FAILED);
	        }
		}
		
		if (pendingCount == 0)
			markCompleted();
		
		synchronized (this) {
			m_pendingCallCount = pendingCount;
		}
	}
	
	
	/**
	 * Only participants still UNKNOWN become INVITATION_EXPIRED; accepted or failed ones keep
	 * their state.
	 */
	protected void expire() {
		for (DialoutStatusItem item : m_calls) {
			TransferStatus transferStatus = item.participant.getTransferStatus();
			
			if (transferStatus == null || transferStatus != TransferStatus.UNKNOWN)
				continue;
			
			item.participant.updateInvitationState(InvitationState.INVITATION_EXPIRED);
		}
		
		markCompleted();
	}
	

	/**
	 * Counts every callee, including those whose call id was invalid.
	 */
	public int getCalleeCount() {
		return m_calls.size();
	}
	
	@Override
	protected Class<UpdaterListener> getListenerClass() {
		return UpdaterListener.class;
	}

	@Override
	public boolean isCompletable() {
		return true;
	}

	@Override
	public void markCompleted() {
		super.markCompleted();
	}

	@Override
	protected void onUpdate() throws WebServiceException {
		List<String> callIds = new ArrayList<String>(m_calls.size());
		for (DialoutStatusItem item : m_calls) {
			if (item.participant.getTransferStatus() == TransferStatus.UNKNOWN)
				callIds.add(item.callId);
		}

		List<DialoutStatus> statuses = null;
		
	    try {
	    	// An expiry fault leaves statuses null, so sync is skipped after expire; any other
	    	// ConferencingException propagates.
	    	statuses = m_context.getConferencingService().getDialoutCallStatus(callIds);
	    } catch (ConferencingException e) {
	    	if (!isCallStatusExpiredFault(e.getFault()))
	    		throw e;
	    	
	    	expire();
	    }
	    
	    if (statuses != null)
	    	sync(statuses);
	}
}
