/*
 * A Message that also carries fax properties. The constructor runs the base class's null checks
 * first and then rejects a null FaxProperties, so every constructed fax message has them.
 */
package com.fenleren.vvm.android.entities;

import com.fenleren.android.common.utils.Preconditions;

import java.util.Date;

public final class FaxMessage extends Message {
	private FaxProperties faxProperties;
	
	public FaxMessage(String id,
					  ContactIdentity sender,
					  Date sendingDate,
					  MessageProperties messageProperties,
			  		  FaxProperties faxProperties){		  
		super(id, sender, sendingDate, messageProperties);
		Preconditions.checkNotNull(faxProperties, "faxProperties");
		this.faxProperties = faxProperties;
	}
	
	public FaxProperties getFaxProperties() {
		return faxProperties;
	}
}
