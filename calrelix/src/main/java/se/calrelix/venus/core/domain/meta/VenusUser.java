/*
 * Maps a program user with login data, a signature and the organisations it may open through
 * association records. getOrganisations reads the organisations from these associations, which are
 * loaded with the user and removed with it. isAdmin only tests whether the id equals 1. The login
 * query matches the username and password columns exactly as stored.
 */
package se.calrelix.venus.core.domain.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

import se.calrelix.venus.core.domain.DomainEntity;

/**
 * A user of the program and the organisations it may open. The user with id 1 is the
 * administrator.
 */
@Entity
@NamedQueries(value = { @NamedQuery(name = "VenusUser.findAll", query = "SELECT u FROM VenusUser u ORDER BY u.name"),
        @NamedQuery(name = "VenusUser.findByName", query = "SELECT u FROM VenusUser u WHERE u.name = :name"),
        @NamedQuery(name = "VenusUser.findByLoginAttempt", query = "SELECT u FROM VenusUser u WHERE u.username = :username AND u.password = :password") })
public class VenusUser implements Serializable, DomainEntity {

    private static final long serialVersionUID = 1L;

    // Numbered apart from the other entities, so the first user gets id 1.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column
    private String name;

    @Column
    private String username;

    // Empty, not null, for a user without password.
    @Column
    private String password = "";

    @Column
    private String email;

    @Column
    private String signature;

    // A Boolean, so it may be null if set so or loaded as null; new users start with FALSE.
    @Column
    private Boolean system = Boolean.FALSE;

    // Deleting the user also deletes its organisation associations.
    @OneToMany(mappedBy = "user", fetch = FetchType.EAGER, cascade = CascadeType.REMOVE)
    private List<UserOrganisationAssociation> organisationAssociations;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    // Gives the empty string when the field is null, so callers can compare without a null check.
    public String getPassword() {
        return password != null ? password : "";
    }

    // Stored as given, and the login query compares this column directly with the supplied
    // password.
    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Boolean getSystem() {
        return system;
    }

    public void setSystem(Boolean system) {
        this.system = system;
    }

    public boolean isAdmin() {
        // Calling equals on the constant means an unsaved user with a null id gives false instead
        // of a NullPointerException.
        return Long.valueOf(1L).equals(id);
    }

    // May return null when no list was loaded or set.
    public List<UserOrganisationAssociation> getOrganisationAssociations() {
        return organisationAssociations;
    }

    public void setOrganisationAssociations(List<UserOrganisationAssociation> organisationAssociations) {
        this.organisationAssociations = organisationAssociations;
    }

    // Builds a new list on each call, in association order. Changes to the list do not touch the
    // associations, and a null association list gives an empty result.
    public List<Organisation> getOrganisations() {
        List<Organisation> result = new ArrayList<Organisation>();
        if (organisationAssociations != null) {
            for (UserOrganisationAssociation association : organisationAssociations) {
                result.add(association.getOrganisation());
            }
        }
        return result;
    }

    // Compared by id.
    public boolean hasOrganisation(Organisation organisation) {
        // Both organisations need a non-null id, because the ids are compared with equals.
        for (Organisation own : getOrganisations()) {
            if (own.getId().equals(organisation.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return getName();
    }
}
