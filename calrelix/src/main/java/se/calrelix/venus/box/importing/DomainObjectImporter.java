/*
 * Common contract of the importers that each build one domain object of type T.
 */
package se.calrelix.venus.box.importing;

public interface DomainObjectImporter<T> {
    
    T 				getDomainObject();
    
}
