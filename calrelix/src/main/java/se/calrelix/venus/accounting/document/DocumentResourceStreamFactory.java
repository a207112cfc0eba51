package se.calrelix.venus.accounting.document;

import se.digitman.util.ResourceStreamFactory;

/**
 * Used to retrieve document resources bundled in this package.
 */
public class DocumentResourceStreamFactory extends ResourceStreamFactory {
}
