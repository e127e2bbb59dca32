package com.fenleren.vvm.android.entities;

import com.fenleren.android.common.utils.Preconditions;
import com.fenleren.android.common.utils.Strings;

/**
 * Mailbox login values.
 */
public class MailboxCredentials {
	private String organizationId;
	private String pdn;
	private String pin;
	
	public MailboxCredentials(String orgID, String pdn, String pin) {
		organizationId = orgID;
		// Construction fails, reporting the value, when pdn or pin has no value; the organization id
		// is stored unchecked and may be null.
		Preconditions.check(Strings.hasValue(pdn), "pdn empty (%s)", pdn);
		this.pdn = pdn;
		Preconditions.check(Strings.hasValue(pin), "pin empty (%s)", pin);
		this.pin = pin;
	}
	
	public final String getOrganizationId() {
		return organizationId;
	}

	public final String getPdn() {
		return pdn;
	}

	public final String getPin() {
		return pin;
	}
}
