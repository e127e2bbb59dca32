/*
 * Reads a TransferStatus enum value from XML by passing the TransferStatus class to the generic
 * EnumParser.
 */
package com.fenleren.android.webservices.core.xml;

import com.fenleren.android.common.xml.parsers.EnumParser;
import com.fenleren.android.webservices.core.entities.TransferStatus;

public class TransferStatusParser extends EnumParser<TransferStatus> {

	public TransferStatusParser() {
		super(TransferStatus.class);
	}
	
}
