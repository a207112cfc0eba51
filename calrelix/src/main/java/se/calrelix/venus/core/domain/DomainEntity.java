/*
 * Contract for persisted domain objects that expose an id and a name.
 */
package se.calrelix.venus.core.domain;

public interface DomainEntity {
    Long getId();
    String getName();
}
