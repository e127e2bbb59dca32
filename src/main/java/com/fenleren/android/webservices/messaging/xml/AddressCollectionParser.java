/*
 * Parses a run of address elements in the messaging types namespace into a list of Strings, each
 * read by StringParser.
 */
package com.fenleren.android.webservices.messaging.xml;

import com.fenleren.android.common.xml.parsers.CollectionParser;
import com.fenleren.android.common.xml.parsers.StringParser;

public class AddressCollectionParser extends CollectionParser<String> {

  public AddressCollectionParser() {
    super(
      String.class,
      "http://www.fenleren.com/webservices/vxsa/messaging/v1_0_types/",
      "address",
      new StringParser()
    );
  }
}
