package se.calrelix.venus.base.document;

import se.digitman.util.ResourceStreamFactory;

/**
 * Used to retrieve document resources bundled in this package, such as the notes report.
 */
public class DocumentResourceStreamFactory extends ResourceStreamFactory {
}
