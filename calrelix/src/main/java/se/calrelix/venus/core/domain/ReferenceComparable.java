package se.calrelix.venus.core.domain;

/**
 * A single check whether arg is the same representation as this object.
 */
public interface ReferenceComparable<T> {
    boolean isSameRepresentationAs(T arg);
}
