/*
 * Maps a named contact person linked to one organisation. The link is stored on the contact's
 * side, so setOrganisation alone decides which organisation the contact belongs to.
 */
package se.calrelix.venus.core.domain.meta;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import se.calrelix.venus.core.domain.DomainEntity;

/**
 * A contact person of an organisation.
 */
@Entity
public class Contact implements Serializable, DomainEntity {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    @Column
    private String name;

    /**
     * Many contacts may share one organisation; null leaves the contact without one.
     */
    @ManyToOne
    private Organisation organisation;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The contact's own name serves as its DomainEntity name.
     */
    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Organisation getOrganisation() {
        return organisation;
    }

    public void setOrganisation(Organisation organisation) {
        this.organisation = organisation;
    }
}
