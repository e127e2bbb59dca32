/*
 * Writes a C2DMInfo as an element with three string children, c2dmEnabled, registrationId and
 * deviceId, in that order, all in the outer element's namespace.
 */
package com.fenleren.android.webservices.messaging.xml;

import com.fenleren.android.common.xml.composers.ComplexTypeComposer;
import com.fenleren.android.common.xml.composers.StringComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.messaging.entities.C2DMInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class C2DMInfoComposer extends ComplexTypeComposer<C2DMInfo> {

  /**
   * The constructor builds these child composers once, and every compose call reuses them.
   */
  final StringComposer m_enabledComposer;
  final StringComposer m_registrationIdComposer;
  final StringComposer m_deviceIdComposer;

  public C2DMInfoComposer(String namespace, String name) {
    this(namespace, name, false);
  }

  public C2DMInfoComposer(String namespace, String name, boolean optional) {
    super(namespace, name, optional);

    m_enabledComposer = new StringComposer(namespace, "c2dmEnabled");
    m_registrationIdComposer = new StringComposer(namespace, "registrationId");
    m_deviceIdComposer = new StringComposer(namespace,"deviceId");
  }

  @Override
  protected void onCompose(XmlSerializer serializer, C2DMInfo c2dmInfo) throws IOException, XmlComposerException {

    // The three children are written between this composer's own start and end tags, and swapping
    // the compose calls reorders them in the XML.
    startTag(serializer);

    // The value from getSetting becomes the c2dmEnabled element.
    m_enabledComposer.compose(serializer, c2dmInfo.getSetting());
    m_registrationIdComposer.compose(serializer, c2dmInfo.getRegistrationId());
    m_deviceIdComposer.compose(serializer,c2dmInfo.getDeviceId());

    endTag(serializer);
  }
}
