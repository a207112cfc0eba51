/*
 * Declares a properties class that adds no members to FileBoundProperties.
 */
package se.calrelix.skalman.blio.properties;

import se.digitman.properties.FileBoundProperties;

public class BlioProperties extends FileBoundProperties {
}
