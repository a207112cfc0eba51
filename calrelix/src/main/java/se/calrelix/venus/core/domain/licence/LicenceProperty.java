/*
 * Maps one name-value pair attached to a licence key through a many-to-one link. Name and key are
 * fixed by the constructor, because they have no setters. Only the value can be changed later.
 */
package se.calrelix.venus.core.domain.licence;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * A named value of one licence key; the names come from LicencePropertyName.
 */
@Entity
public class LicenceProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    @ManyToOne
    private LicenceKey key;

    @Column
    private String name;

    /**
     * Stored in a column named stringValue rather than value.
     */
    @Column(name = "stringValue")
    private String value;

    /**
     * JPA needs this constructor to build instances from rows.
     */
    public LicenceProperty() {
    }

    public LicenceProperty(LicenceKey key, String name, String value) {
        this.key = key;
        this.name = name;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public LicenceKey getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
