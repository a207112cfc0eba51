package se.calrelix.venus.accounting.resource;

import se.digitman.util.ResourceStreamFactory;

/**
 * ResourceStreamFactory used for document resources.
 */
public class DocumentResourceStreamFactory extends ResourceStreamFactory
{
}
