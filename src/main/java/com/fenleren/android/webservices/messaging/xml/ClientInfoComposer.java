/*
 * Writes a ClientInfo as an element holding, in order, platform version, product name, product
 * version, client type and the feature settings list. The constructor builds one child composer
 * per field, all in the outer element's namespace. onCompose opens the outer tag, calls each child
 * composer in that fixed order, then closes the tag.
 */
package com.fenleren.android.webservices.messaging.xml;

import com.fenleren.android.common.xml.composers.ComplexTypeComposer;
import com.fenleren.android.common.xml.composers.EnumComposer;
import com.fenleren.android.common.xml.composers.StringComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.messaging.MessagingSpec;
import com.fenleren.android.webservices.messaging.entities.ClientInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class ClientInfoComposer extends ComplexTypeComposer<ClientInfo> {

  final StringComposer m_platformVersionComposer;
  final StringComposer m_productNameComposer;
  final StringComposer m_productVersionComposer;
  final EnumComposer<MessagingSpec.ClientType> m_clientTypeComposer;

  /**
   * Built with optional set to true, whereas the two-argument constructor of this class passes
   * false for the outer element.
   */
  final FeatureSettingsComposer m_featureSettings;

  public ClientInfoComposer(String namespace, String name) {
    this(namespace, name, false);
  }

  public ClientInfoComposer(String namespace, String name, boolean optional) {
    super(namespace, name, optional);

    m_platformVersionComposer = new StringComposer(namespace, "platform-version");
    m_productNameComposer = new StringComposer(namespace, "product-name");
    m_productVersionComposer = new StringComposer(namespace, "product-version");
    m_clientTypeComposer = new EnumComposer<MessagingSpec.ClientType>(namespace, "client-type");
    m_featureSettings = new FeatureSettingsComposer(namespace, "feature-settings", true);
  }


  @Override
  protected void onCompose(XmlSerializer serializer, ClientInfo clientInfo) throws IOException, XmlComposerException {

    // The order of the compose calls is the order of the child elements in the XML, so reordering
    // these lines changes the output.
    startTag(serializer);

    m_platformVersionComposer.compose(serializer, clientInfo.getPlatformVersion());
    m_productNameComposer.compose(serializer, clientInfo.getProductName());
    m_productVersionComposer.compose(serializer, clientInfo.getProductVersion());

    m_clientTypeComposer.compose(serializer, clientInfo.getClientType());

    // The features list is written as a feature-settings element holding one feature element per
    // entry.
    m_featureSettings.compose(serializer, clientInfo.getFeatures());

    endTag(serializer);
  }

}
