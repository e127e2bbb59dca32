/*
 * Pairs a dial-out call id with its TransferStatus, as one entry of the getDialoutCallStatus
 * result.
 */
package com.fenleren.android.webservices.conferencing.entities;

import com.fenleren.android.webservices.core.entities.TransferStatus;

public class DialoutStatus {
	
	private final String m_callId;
	private final TransferStatus m_status;

	public DialoutStatus(String callId, TransferStatus status) {
		m_callId = callId;
		m_status = status;
	}

	public String getCallId() {
		return m_callId;
	}

	/**
	 * The status is returned exactly as stored; this class adds nothing to the TransferStatus
	 * value.
	 */
	public TransferStatus getStatus() {
		return m_status;
	}


}
