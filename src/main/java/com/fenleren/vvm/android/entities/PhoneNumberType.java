/*
 * Kinds of phone number, each tied at construction to an Android string resource id for its label,
 * which getTextResource returns.
 */
package com.fenleren.vvm.android.entities;

import com.fenleren.vvm.android.R;

public enum PhoneNumberType {
	HOME(R.string.phone_type_home),
	MOBILE(R.string.phone_type_mobile),
	WORK(R.string.phone_type_work),
	FAX(R.string.phone_type_fax),
	OTHER(R.string.phone_type_other),
	UNKNOWN(R.string.phone_type_unknown);
	
	private int textResource;
	
	PhoneNumberType(int textResource) {
		this.textResource = textResource;
	}
	
	public int getTextResource() {
		return textResource;
	}
}
