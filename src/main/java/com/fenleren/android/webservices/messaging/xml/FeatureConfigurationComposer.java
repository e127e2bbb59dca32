/*
 * Writes one FeatureConfiguration as an element. Its first child names the feature type, and a
 * wrapper element chosen by that type follows. The apple and blackberry cases put the device token
 * in a device-token child, the tcp case puts it in a device-id child, and any other type writes
 * nothing after the type element.
 */
package com.fenleren.android.webservices.messaging.xml;

import com.fenleren.android.common.xml.composers.ComplexTypeComposer;
import com.fenleren.android.common.xml.composers.EnumComposer;
import com.fenleren.android.common.xml.composers.StringComposer;
import com.fenleren.android.common.xml.exceptions.XmlComposerException;
import com.fenleren.android.webservices.messaging.MessagingSpec;
import com.fenleren.android.webservices.messaging.entities.FeatureConfiguration;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class FeatureConfigurationComposer extends ComplexTypeComposer<FeatureConfiguration> {

  final EnumComposer<MessagingSpec.FeatureType> m_featureTypeComposer;
  final StringComposer m_deviceTokenComposer;
  final StringComposer m_deviceIdComposer;

  public FeatureConfigurationComposer(String namespace, String name) {
    this(namespace, name, false);
  }

  public FeatureConfigurationComposer(String namespace, String name, boolean optional) {
    super(namespace, name, optional);

    m_featureTypeComposer = new EnumComposer<MessagingSpec.FeatureType>(namespace, "feature-type");
    m_deviceTokenComposer = new StringComposer(namespace, "device-token");
    m_deviceIdComposer = new StringComposer(namespace, "device-id");
  }


  @Override
  protected void onCompose(XmlSerializer serializer, FeatureConfiguration featureConfiguration) throws IOException, XmlComposerException {

    startTag(serializer);

    // The type element is written first so that it comes before the type-specific wrapper in the
    // output.
    m_featureTypeComposer.compose(serializer, featureConfiguration.getType());

    // Switching on an enum throws NullPointerException when getType returns null, so a
    // configuration must carry a type.
    switch(featureConfiguration.getType()) {
      case APPLE_PUSH: {
        // Wrapper tags use the namespace given to this composer, the same one the child composers
        // were built with.
        serializer.startTag(getNamespace(), "apple-push");
        m_deviceTokenComposer.compose(serializer, featureConfiguration.getDeviceToken());
        serializer.endTag(getNamespace(), "apple-push");
        break;
      }
      case BLACKBERRY_PUSH: {
        serializer.startTag(getNamespace(), "blackberry-push");
        m_deviceTokenComposer.compose(serializer, featureConfiguration.getDeviceToken());
        serializer.endTag(getNamespace(), "blackberry-push");
        break;
      }
      case TCP_PUSH:
        serializer.startTag(getNamespace(), "tcp-push");
        // The tcp-push case reads the value from getDeviceToken but writes it through the
        // device-id composer, so the element is named device-id.
        m_deviceIdComposer.compose(serializer, featureConfiguration.getDeviceToken());
        serializer.endTag(getNamespace(), "tcp-push");
        break;
      // Types without a case produce only the feature-type child inside the element.
      default:
        break;
    }

    endTag(serializer);
  }

}
