/*
 * Holds a contact's personal name, organization name and title, phone number and email address,
 * each with a mutable setter. getBestRepresentation picks a display string, and toString wraps it.
 * Equality and hashing use only personal name, phone number and email, so two contacts that differ
 * only in organization fields compare equal. isAnonymous matches fixed marker strings
 * case-insensitively.
 */
package com.fenleren.vvm.android.entities;

import com.fenleren.android.common.utils.Objects;
import com.fenleren.android.common.utils.Strings;
import com.fenleren.vvm.android.misc.StringFormatter;

public final class ContactIdentity implements Cloneable {
	private static final String UNAVAILABLE = "unavailable";
    private static final String ANONYMOUS = "Anonymous";
    
	private String personalName;
	/**
	 * The organization fields start as empty strings, while name, phone and email start null.
	 */
	private String organizationName = "";
	private String organizationTitle = "";
	private String phoneNumber;
	private String emailAddress;

	/**
	 * True when the personal name or the phone number equals "Anonymous", or the phone number
	 * equals "unavailable", ignoring case; a null field never matches, because equalsIgnoreCase
	 * returns false for null.
	 */
	public boolean isAnonymous() {
        if (ANONYMOUS.equalsIgnoreCase(getPersonalName()) ||
        	ANONYMOUS.equalsIgnoreCase(getPhoneNumber()) ||
        	UNAVAILABLE.equalsIgnoreCase(getPhoneNumber())) {
            return true;
        }
        return false;
	}
	
	/**
	 * Prefers the personal name, formatted as a phone number when Strings.isNumber accepts it,
	 * then the formatted phone number, and otherwise null; the email address is never used.
	 */
	public String getBestRepresentation() {
		return
			Strings.hasValue(personalName) ?
				Strings.isNumber(personalName) ? StringFormatter.formatPhoneNumber(personalName) : personalName :
			Strings.hasValue(phoneNumber) ?
				StringFormatter.formatPhoneNumber(phoneNumber) :
			null;
	}

	@Override
	public String toString() {
		String representation = getBestRepresentation();
		return String.format("contact[%s]", representation != null ? representation : "<unknown>");
	}
	
	@Override
	public final boolean equals(Object rhs) {
		return
			rhs == this ||
			rhs instanceof ContactIdentity &&
				Objects.equal(personalName, ((ContactIdentity)rhs).personalName) &&
				Objects.equal(phoneNumber, ((ContactIdentity)rhs).phoneNumber) &&
				Objects.equal(emailAddress, ((ContactIdentity)rhs).emailAddress);
	}
	
	@Override
	public final int hashCode() {
		// XOR of the same three hashes that equals compares, so equal contacts always hash alike.
		return Objects.hashCode(personalName) ^ Objects.hashCode(phoneNumber) ^ Objects.hashCode(emailAddress);
	}

	public String getPersonalName() {
		return personalName;
	}

	public void setPersonalName(String personalName) {
		this.personalName = personalName;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmailAddress() {
        return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getOrganizationName() {
        return organizationName;
	}

	public void setOrganizationName(String organisationName) {
		this.organizationName = organisationName;
	}

	public String getOrganizationTitle() {
        return organizationTitle;
	}

	public void setOrganizationTitle(String organisationTitle) {
		this.organizationTitle = organisationTitle;
	}
	
	@Override
	public ContactIdentity clone() {
        // super.clone already copies every field by reference; the explicit assignments copy the
        // same String references again.
        try {
            ContactIdentity cloned = (ContactIdentity) super.clone();
            cloned.emailAddress = emailAddress;
            cloned.personalName = personalName;
            cloned.phoneNumber = phoneNumber;
            cloned.organizationName = organizationName;
            cloned.organizationTitle = organizationTitle;
            return cloned;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
