/*
 * Persists a company or association as a JPA entity, with Swedish payment account numbers, address
 * and contact links, and its VAT settings. Several setters normalise or validate before storing:
 * the corporate identity number keeps only digits, bankgiro and plusgiro must match a pattern and
 * pass a LuhnValidator check, and a URL gains a scheme or becomes null. getVatNumber derives the
 * VAT number from the stored digits and the VAT flag. The two Boolean getters treat a null column
 * as false.
 */
package se.calrelix.venus.core.domain.meta;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import se.calrelix.venus.core.domain.DomainEntity;
import se.calrelix.venus.core.domain.VenusEntityException;
import se.digitman.util.LuhnValidator;

/**
 * The named queries filter on name or databaseName by exact equality; findAll sorts by name.
 */
@Entity
@NamedQueries(value = { @NamedQuery(name = "Organisation.findAll", query = "SELECT o FROM Organisation o ORDER BY o.name"),
        @NamedQuery(name = "Organisation.findByDatabaseName", query = "SELECT o FROM Organisation o WHERE databaseName = :databaseName"),
        @NamedQuery(name = "Organisation.findByName", query = "SELECT o FROM Organisation o WHERE name = :name") })
public class Organisation implements Serializable, DomainEntity {

    // Wrapped around the digits of the corporate identity number in getVatNumber.
    public static final String VAT_NUMBER_PREFIX = "SE";
    public static final String VAT_NUMBER_SUFFIX = "01";
    // These defaults seed new instances through the field initialisers below; a row loaded from
    // the database carries its own stored values.
    public static final OrganisationType DEFAULT_ORGANISATION_TYPE = OrganisationType.SOLE_PROPRIETORSHIP;
    public static final OrganisationVatPeriod DEFAULT_VAT_PERIOD = OrganisationVatPeriod.THREE_MONTH_VAT;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    @Column
    private String name;

    @Column
    private String databaseName;

    @Column
    private String corporateIdentityNumber;

    @Column
    private String bankgiro;

    @Column
    private String plusgiro;

    @Column
    private String url;

    @Column
    private String seat;

    // Initialised so that a new organisation starts without simplified closing and as VAT
    // registered.
    @Column
    private Boolean simplifiedClosing = Boolean.FALSE;

    @Column
    private Boolean vatRegistered = Boolean.TRUE;

    // Removing the organisation also removes its user associations; the association side owns the
    // link, as mappedBy points at its organisation field.
    @OneToMany(mappedBy = "organisation", cascade = CascadeType.REMOVE)
    private List<UserOrganisationAssociation> userAssociations;

    // Each address is saved, merged and removed together with the organisation.
    @OneToOne(cascade = CascadeType.ALL)
    private Address deliveryAddress;

    @OneToOne(cascade = CascadeType.ALL)
    private Address invoiceAddress;

    @OneToMany(mappedBy = "organisation", cascade = CascadeType.ALL)
    private List<Contact> contacts;

    // Stored by constant name, so reordering OrganisationType constants is harmless but renaming
    // one breaks existing rows.
    @Enumerated(EnumType.STRING)
    private OrganisationType organisationType = DEFAULT_ORGANISATION_TYPE;

    @Enumerated(EnumType.STRING)
    private OrganisationVatPeriod organisationVatPeriod = DEFAULT_VAT_PERIOD;

    // Sets only the id, leaving all other fields at their initial values.
    public Organisation(Long id) {
        this.id = id;
    }

    // JPA needs a no-argument constructor to build instances when loading rows.
    public Organisation() {
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getCorporateIdentityNumber() {
        return corporateIdentityNumber;
    }

    /**
     * Stores the corporate identity number in the database without
     * any non-digit characters (such as dash/minus).
     */
    public void setCorporateIdentityNumber(String corporateIdentityNumber) {
        // Null and "" are both stored as "", never null; otherwise every non-digit is dropped, so
        // "556677-8899" is stored as "5566778899".
        if (corporateIdentityNumber == null || corporateIdentityNumber.equals(""))
            this.corporateIdentityNumber = "";
        else
            this.corporateIdentityNumber = corporateIdentityNumber.replaceAll("\\D", "");
    }

    public String getBankgiro() {
        return bankgiro;
    }

    public void setBankgiro(String bankgiro) {
        // Null and "" skip validation and are stored unchanged.
        if (bankgiro != null && !"".equals(bankgiro)) {
            bankgiro = bankgiro.trim();
            // Three or four digits, an optional dash, then four digits: "123-4567" and "12345678"
            // pass, "12-3456" does not.
            String regExp = "\\d{3,4}-?\\d{4}";
            if (!bankgiro.matches(regExp))
                throw new VenusEntityException("Felaktigt format för bankgironummer", null);

            // Validation runs before assignment, so when either check throws, the previous value
            // stays in place.
            if (!new LuhnValidator(bankgiro).isValid())
                throw new VenusEntityException("Felaktig kontrollsiffra", null);
        }
        this.bankgiro = bankgiro;
    }

    public String getPlusgiro() {
        return plusgiro;
    }

    public void setPlusgiro(String plusgiro) {
        if (plusgiro != null && !"".equals(plusgiro)) {
            plusgiro = plusgiro.trim();
            // Three to seven digits, an optional dash, then one final digit, e.g. "1234-5" or
            // "12345".
            String regExp = "\\d{3,7}-?\\d{1}";
            if (!plusgiro.matches(regExp))
                throw new VenusEntityException("Felaktigt format för plusgironummer", null);

            if (!new LuhnValidator(plusgiro).isValid())
                throw new VenusEntityException("Felaktig kontrollsiffra", null);
        }
        this.plusgiro = plusgiro;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        // Values of four characters or fewer, and null, are stored as null; "a.se" becomes null.
        if (url != null && url.length() > 4) {
            String regExp = "http[s]?://.{2,}(\\..{2,})*";
            if (!url.matches(regExp))
                url = "http://" + url;
        } else
            url = null;
        this.url = url;
    }

    public List<UserOrganisationAssociation> getUserAssociations() {
        return userAssociations;
    }

    public void setUserAssociations(List<UserOrganisationAssociation> userAssociations) {
        this.userAssociations = userAssociations;
    }

    public Address getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(Address deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public Address getInvoiceAddress() {
        return invoiceAddress;
    }

    public void setInvoiceAddress(Address invoiceAddress) {
        this.invoiceAddress = invoiceAddress;
    }

    // The invoice address serves as the default; the delivery address is never used here.
    public Address getDefaultAddress() {
        return getInvoiceAddress();
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public Boolean isVatRegistered() {
        // A null column counts as not registered.
        return vatRegistered != null && vatRegistered;
    }

    public void setVatRegistered(Boolean vatRegistered) {
        this.vatRegistered = vatRegistered;
    }

    public String getVatNumber(){
        // Gives "" unless registered with a non-empty number; "5566778899" yields
        // "SE556677889901".
        return isVatRegistered() && getCorporateIdentityNumber() != null && !getCorporateIdentityNumber().equals("") ?
                VAT_NUMBER_PREFIX + getCorporateIdentityNumber() + VAT_NUMBER_SUFFIX : "";
    }

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public OrganisationType getOrganisationType() {
        return organisationType;
    }

    public void setOrganisationType(OrganisationType organisationType) {
        this.organisationType = organisationType;
    }

    public OrganisationVatPeriod getOrganisationVatPeriod() {
        return organisationVatPeriod;
    }

    public void setOrganisationVatPeriod(OrganisationVatPeriod organisationVatPeriod) {
        this.organisationVatPeriod = organisationVatPeriod;
    }

    public Boolean isSimplifiedClosing() {
        // A null column counts as no simplified closing.
        return simplifiedClosing != null && simplifiedClosing;
    }

    public void setSimplifiedClosing(Boolean simplifiedClosing) {
        this.simplifiedClosing = simplifiedClosing;
    }
}
