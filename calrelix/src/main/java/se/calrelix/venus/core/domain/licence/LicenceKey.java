package se.calrelix.venus.core.domain.licence;

import java.io.InputStream;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import se.digitman.lightxml.DocumentToXmlNodeParser;
import se.digitman.lightxml.XmlNode;
import se.digitman.util.resource.ResourceLoader;

/**
 * Class for storing the licence key for using Venus.
 */
@Entity
@NamedQueries({
    // The id, customer name and customer id queries match by prefix, because the parameter gets
    // '%' appended. An empty parameter therefore returns every key, and '%' or '_' inside it also
    // act as wildcards.
    @NamedQuery(name = "LicenceKey.findAll", query = "SELECT k FROM LicenceKey k ORDER BY customerName"),
    @NamedQuery(name = "LicenceKey.findById", query = "SELECT k FROM LicenceKey k WHERE id LIKE CONCAT(:id, '%') ORDER BY id"),
    @NamedQuery(name = "LicenceKey.findByCustomerName", query = "SELECT k FROM LicenceKey k WHERE customerName LIKE CONCAT(:customerName, '%') ORDER BY customerName"),
    @NamedQuery(name = "LicenceKey.findByCustomerId", query = "SELECT k FROM LicenceKey k WHERE customerId LIKE CONCAT(:customerId, '%') ORDER BY customerId"),
    @NamedQuery(name = "LicenceKey.findByTryoutDeal", query = "SELECT k FROM LicenceKey k WHERE tryoutDeal = :tryoutDeal ORDER BY customerName")})
public class LicenceKey implements Serializable {

    private static final long serialVersionUID = 1L;

    // Fallback template, used when defaults.xml is absent or cannot be read.
    private static final String DEFAULT_FORMATTER = "A111#A11111-1";
    // 1000 * 60 * 60 * 24 * 30 = 2,592,000,000 ms, which is more than Integer.MAX_VALUE, so the
    // factors must stay long.
    private static final long THIRTY_DAYS_IN_MS = 1000L * 60L * 60L * 24L * 30L;
    private static final SubscriptionStatus DEFAULT_STATUS = SubscriptionStatus.DEMO;
    private static final SecureRandom RANDOM = new SecureRandom();
    @Id
    private String id = createId();
    @Column
    private int nbrOfUsers = 1;
    @Column
    private int nbrOfOrganisations = 2;
    @Temporal(TemporalType.DATE)
    @Column
    private Date expires = new Date(new Date().getTime() + THIRTY_DAYS_IN_MS);
    @Temporal(TemporalType.TIMESTAMP)
    @Column
    private Date created;
    @Temporal(TemporalType.TIMESTAMP)
    @Column
    private Date subscriptionChanged;
    @Column
    private String customerId = "";
    @Column
    private String customerName = "";
    @Column
    private String customerAddress = "";
    @Column
    private String customerEmail = "";
    @Column
    private String customerPhone = "";
    @Column
    private String notes = "";
    // Keep non-null: the column rejects null, and equals calls tryoutDeal.equals.
    @Column(nullable = false)
    private Boolean tryoutDeal = Boolean.FALSE;
    // Stored by constant name. A null here is read back as DEMO by getSubscriptionStatus.
    @Enumerated(EnumType.STRING)
    private SubscriptionStatus subscriptionStatus;
    @ManyToMany
    private List<CommercialModule> modules;
    // LicenceProperty owns the link through its key field, so each property must point back to
    // this key. Cascade ALL saves and removes properties together with the key.
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "key")
    private List<LicenceProperty> properties;
    @Enumerated(EnumType.STRING)
    private InvoicingInterval invoicingInterval;
    @Transient
    private static String formatter;
    @Transient
    private static List<String> propertyNames = null;

    /**
     * Static initialization for format licence key id.
     */
    static {

        // Any exception while reading the template falls back to DEFAULT_FORMATTER, so class
        // loading does not fail on a bad or missing defaults file.
        try {

            InputStream defaultData = ResourceLoader.getResourceAsStream("/se/calrelix/venus/core/defaults.xml");

            // Fix default formatting for licence key.
            if (defaultData != null) {
                XmlNode defaultsDoc = new DocumentToXmlNodeParser(defaultData).parse();
                formatter = defaultsDoc.getXmlNodeByPath("licence-key-template").getText();
            } else {
                formatter = DEFAULT_FORMATTER;
            }
        } catch (Exception ex) {
            formatter = DEFAULT_FORMATTER;
        }
    }

    public LicenceKey() {
    }

    /**
     * Constructor.
     * 
     * @param key the licence key id.
     */
    public LicenceKey(String key) {
        // The id generated by the field initializer is discarded and replaced by the given key.
        this.id = key;
    }

    @PrePersist
    protected void onCreate() {
        // Set only on the first insert; updates leave it unchanged.
        created = new Date();
    }

    /**
     * Get licence key id.
     * 
     * @return the licence key id.
     */
    public String getId() {
        return id;
    }

    /**
     * Set licence key id.
     * 
     * @param id the licence key id.
     */
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int hashCode() {

        // A sum of field hashes. It uses a subset of the fields compared in equals (notes is left
        // out), so keys that are equal always hash equally. A field added here must also be
        // compared in equals. The hash changes whenever one of these fields changes.
        int hash = 0;

        hash += (id != null ? id.hashCode() : 0);
        hash += (customerId != null ? customerId.hashCode() : 0);
        hash += (customerEmail != null ? customerEmail.hashCode() : 0);
        hash += (customerAddress != null ? customerAddress.hashCode() : 0);
        hash += (customerPhone != null ? customerPhone.hashCode() : 0);
        hash += (customerName != null ? customerName.hashCode() : 0);
        hash += Integer.valueOf(nbrOfOrganisations).hashCode();
        hash += Integer.valueOf(nbrOfUsers).hashCode() + Boolean.valueOf(tryoutDeal).hashCode();
        hash += (expires != null ? expires.hashCode() : 0);

        return hash;
    }

    @Override
    public boolean equals(Object object) {

        // Modules, properties, status, invoicing interval and timestamps are not compared. Two
        // keys with the same customer data and limits are equal even when those differ.
        if (!(object instanceof LicenceKey)) {
            return false;
        }

        LicenceKey other = (LicenceKey) object;

        if (this.id == null && other.id != null || this.id != null && !this.id.equals(other.id)) {
            return false;
        }
        
        if (this.customerId == null && other.customerId != null || this.customerId != null && !this.customerId.equals(other
                .customerId)) {

            return false;
        }

        if (this.customerEmail == null && other.customerEmail != null || this.customerEmail != null && !this.customerEmail.equals(
                other.customerEmail)) {

            return false;
        }

        if (this.notes == null && other.notes != null || this.notes != null && !this.notes.equals(other.notes)) {
            return false;
        }

        if (this.customerAddress == null && other.customerAddress != null || this.customerAddress != null && !this.customerAddress
                .equals(other.customerAddress)) {

            return false;
        }

        if (this.customerName == null && other.customerName != null || this.customerName != null && !this.customerName.equals(other
                .customerName)) {

            return false;
        }

        if (this.customerPhone == null && other.customerPhone != null || this.customerPhone != null && !this.customerPhone.equals(
                other.customerPhone)) {

            return false;
        }

        if (this.expires == null && other.expires != null || this.expires != null && !this.expires.equals(other.expires)) {
            return false;
        }

        return this.nbrOfOrganisations == other.nbrOfOrganisations && this.nbrOfUsers == other.nbrOfUsers && this.tryoutDeal.equals(
                other.tryoutDeal);
    }

    @Override
    public String toString() {
        return id + ", " + customerName + ", " + customerEmail;
    }

    /**
     * Get number of users.
     * 
     * @return the number of users.
     */
    public int getNbrOfUsers() {
        return nbrOfUsers;
    }

    /**
     * Set number of users.
     * 
     * @param nbrOfUsers the number of users.
     */
    public void setNbrOfUsers(int nbrOfUsers) {
        this.nbrOfUsers = nbrOfUsers;
    }

    /**
     * Get the number of organisations.
     * 
     * @return the number of organisations.
     */
    public int getNbrOfOrganisations() {
        return nbrOfOrganisations;
    }

    /**
     * Set number of organisation.
     * 
     * @param nbrOfOrganisations the number of organisation.
     */
    public void setNbrOfOrganisations(int nbrOfOrganisations) {
        this.nbrOfOrganisations = nbrOfOrganisations;
    }

    /**
     * Get expired date.
     * 
     * @return the expire date.
     */
    public Date getExpires() {
        return expires;
    }

    /**
     * Set expired date.
     * 
     * @param expires the expired date.
     */
    public void setExpires(Date expires) {
        this.expires = expires;
    }

    /**
     * Get created date.
     * 
     * @return the created date.
     */
    public Date getCreated() {
        return created;
    }

    /**
     * Date when subscription was changed.
     * 
     * @return the timestamp for last subscription change.
     */
    public Date getSubscriptionChanged() {
        return subscriptionChanged;
    }

    /**
     * Set subscription changed date.
     * 
     * @param subscriptionChanged the date of subscription change.
     */
    public void setSubscriptionChanged(Date subscriptionChanged) {
        this.subscriptionChanged = subscriptionChanged;
    }

    /**
     * Get customer name for this licence key.
     * 
     * @return the name for the customer.
     */
    public String getCustomerName() {
        return customerName;
    }

    /**
     * Set customer name for this licence key.
     * 
     * @param customerName the name of the customer.
     */
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /**
     * Get customer e-mail address.
     * 
     * @return the e-mail address for the customer.
     */
    public String getCustomerEmail() {
        return customerEmail;
    }

    /**
     * Set e-mail address for the customer.
     * 
     * @param customerEmail the e-mail address for the customer.
     */
    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    /**
     * Get the customer's phone number.
     * 
     * @return the customer's phone number.
     */
    public String getCustomerPhone() {
        return customerPhone;
    }

    /**
     * Set the customer's phone number.
     * 
     * @param customerPhone the customer's phone number.
     */
    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public Boolean getTryoutDeal() {
        return tryoutDeal;
    }

    public void setTryoutDeal(Boolean tryoutDeal) {
        this.tryoutDeal = tryoutDeal;
    }

    /**
     * Get module list.
     * 
     * @return the module list.
     */
    public List<CommercialModule> getModules() {
        return modules;
    }

    /**
     * Set module list.
     * 
     * @param modules the module list.
     */
    public void setModules(List<CommercialModule> modules) {
        this.modules = modules;
    }

    /**
     * Get notes.
     * 
     * @return notes in this licence key.
     */
    public String getNotes() {
        return notes;
    }

    /**
     * Set notes for this licence key.
     * 
     * @param notes the note text.
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Create licence key.
     * 
     * @return the newly created licence key.
     */
    private static String createId() {
        // A digit in the template becomes a random digit, and a letter becomes a random letter
        // from this 25-letter set, which has no 'O'. Any other character is copied as is. With the
        // default template "A111#A11111-1", this gives 13 characters, such as "K472#R90315-6".
        char[] numbers = "0123456789".toCharArray();
        char[] letters = "ABCDEFGHIJKLMNPQRSTUVWXYZ".toCharArray();
        String result = "";

        // Construct id by formatter from configuration.
        for (Character c : formatter.toCharArray()) {
            if (Character.isDigit(c)) {
                result += numbers[RANDOM.nextInt(numbers.length)];
            } else if (Character.isLetter(c)) {
                result += letters[RANDOM.nextInt(letters.length)];
            } else {
                result += c;
            }
        }

        return result;
    }

    /**
     * Get customer address.
     * 
     * @return the address to the customer.
     */
    public String getCustomerAddress() {
        return customerAddress;
    }

    /**
     * Set customer address.
     * 
     * @param customerAddress the customer address.
     */
    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    /**
     * Get customer number.
     * 
     * @return the customer number.
     */
    public String getCustomerId() {
        return customerId;
    }

    /**
     * Set customer id/number.
     * 
     * @param customerId the customer id/number.
     */
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * Get invoicing interval.
     * 
     * @return the interval.
     */
    public InvoicingInterval getInvoicingInterval() {
        return invoicingInterval;
    }

    /**
     * Set invoicing interval.
     * 
     * @param invoicingInterval the interval.
     */
    public void setInvoicingInterval(InvoicingInterval invoicingInterval) {
        this.invoicingInterval = invoicingInterval;
    }

    /**
     * Get property by name.
     * 
     * @param name the name of the property.
     * @return the value.
     */
    public String getProperty(String name) {

        // If no matching property is set, return an empty string.
        if (properties != null) {
            // The first property whose name matches wins.
            for (LicenceProperty property : properties) {
                if (property.getName().equals(name)) {
                    return property.getValue();
                }
            }
        }

        return "";
    }

    /**
     * Set property by name.
     * 
     * @param name the name of the property.
     * @param value the value of the property.
     */
    public void setProperty(String name, String value) {

        if (properties == null) {
            properties = new ArrayList<>();
        }

        // An existing name is overwritten in place, so a name added only through this method
        // appears at most once.
        for (LicenceProperty property : properties) {
            if (property.getName().equals(name)) {
                property.setValue(value);
                return;
            }
        }

        // The new property gets this key as its back-reference, which is the side the mapping
        // stores.
        properties.add(new LicenceProperty(this, name, value));
    }

    /**
     * Get property names.
     * 
     * @return all property names.
     */
    public static List<String> getPropertyNames() {
        return propertyNames;
    }

    /**
     * Set property names.
     * 
     * @param propertyNames property names.
     */
    public static void setPropertyNames(List<String> propertyNames) {
        LicenceKey.propertyNames = propertyNames;
    }

    /**
     * Get subscription status.
     * 
     * @return the status (@see SubscriptionStatus).
     */
    public SubscriptionStatus getSubscriptionStatus() {
        // An unset status is reported as DEMO but not written back, so the stored column stays
        // null until it is set.
        return subscriptionStatus == null ? DEFAULT_STATUS : subscriptionStatus;
    }

    /**
     * Set subscription status.
     * 
     * @param status the status (@see SubscriptionStatus).
     */
    public void setSubscriptionStatus(SubscriptionStatus status) {
        this.subscriptionStatus = status;
    }

    /**
     * Get subscription status text.
     * 
     * @return the status text.
     */
    public String getSubscriptionStatusText() {
        return getSubscriptionStatus().getDescription();
    }

    /**
     * Is this licence considered as a subscription.
     * 
     * @return true if licence is a subscription, else false.
     */
    public boolean isSubscription() {
        // Uses the defaulted status, so a key with no stored status is not a subscription.
        return getSubscriptionStatus() == SubscriptionStatus.SUBSCRIPTION;
    }
}
