/*
 * Writes a list of FeatureConfiguration values as a collection element, with each item written as
 * a feature element by a FeatureConfigurationComposer.
 */
package com.fenleren.android.webservices.messaging.xml;

import com.fenleren.android.common.xml.composers.CollectionComposer;
import com.fenleren.android.common.xml.composers.TypeComposer;
import com.fenleren.android.webservices.messaging.entities.FeatureConfiguration;

public class FeatureSettingsComposer extends CollectionComposer<FeatureConfiguration> {

  public FeatureSettingsComposer(String namespace, String name, boolean optional) {
    super(getTypeComposer(namespace), namespace, name, optional);
  }

  /**
   * Static because it is called inside the super(...) arguments, where instance members are not
   * yet usable.
   */
  static TypeComposer<FeatureConfiguration> getTypeComposer(String namespace) {
    return new FeatureConfigurationComposer(namespace, "feature");
  }
}
