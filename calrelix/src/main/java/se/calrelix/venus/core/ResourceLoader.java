package se.calrelix.venus.core;

import se.digitman.util.ResourceStreamFactory;

/**
 * This class is responsible for loading resources stored within Venus app.
 */
public class ResourceLoader extends ResourceStreamFactory {

}
