/*
 * Links a user to an organisation as a JPA entity, together with a financial year held as a plain
 * id rather than a relation. The named query finds the association for one organisation id and one
 * user id. The organisation field is the owning side that Organisation.userAssociations maps by,
 * so removing an organisation removes these rows.
 */
package se.calrelix.venus.core.domain.meta;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import se.calrelix.venus.core.domain.DomainEntity;

@Entity
@NamedQueries(value = { @NamedQuery(name = "UserOrganisationAssociation.findUserIdAndOrganisationId", query = "SELECT uoa FROM UserOrganisationAssociation uoa WHERE organisation.id = :orgId AND user.id = :userId") })
public class UserOrganisationAssociation implements Serializable, DomainEntity {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    @Column
    private Long financialYearId;

    // Loaded eagerly, so getName can read the organisation name without a further fetch.
    @ManyToOne(fetch = FetchType.EAGER)
    private Organisation organisation;

    // No fetch type is given, so the JPA default for a many-to-one, eager, applies.
    @ManyToOne
    private VenusUser user;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFinancialYearId() {
        return financialYearId;
    }

    public void setFinancialYearId(Long financialYearId) {
        this.financialYearId = financialYearId;
    }

    public Organisation getOrganisation() {
        return organisation;
    }

    public void setOrganisation(Organisation organisation) {
        this.organisation = organisation;
    }

    public VenusUser getUser() {
        return user;
    }

    public void setUser(VenusUser user) {
        this.user = user;
    }

    @Override
    public String getName() {
        // Gives "user name -> organisation name"; it throws NullPointerException while either side
        // is unset.
        return getUser().getName() + " -> " + getOrganisation().getName();
    }
}
