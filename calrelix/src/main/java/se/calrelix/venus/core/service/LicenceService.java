package se.calrelix.venus.core.service;

import java.util.Date;
import java.util.List;

import se.calrelix.venus.core.domain.licence.Administrator;
import se.calrelix.venus.core.domain.licence.InvoicingInterval;
import se.calrelix.venus.core.domain.licence.LicenceKey;
import se.calrelix.venus.core.domain.licence.LicencePropertyName;
import se.calrelix.venus.core.domain.licence.SubscriptionStatus;

/**
 * Key and customer arguments have no fixed order. getLicences takes the customer first, while
 * getAdministrators and most getLicencesBy methods take the key first. getLicencesByTryout takes
 * the flag before the key.
 */
public interface LicenceService {

    String create(String key, String name);

    /**
     * Method used to create a tryout licence.
     * @param key The secret key
     * @param name The company name
     * @param customerId The person id of the administrator
     * @param email The email of the administrtator
     * @return licence key
     */
    String createTryout(String key, String name, String customerId, String email);

    String update(LicenceKey licenceKey, String name, String customerId);

    void save(Administrator adminstrator, String key, String licence);

    List<LicenceKey> getLicences(String customer, String key);

    List<Administrator> getAdministrators(String key, String customer);

    List<LicenceKey> getLicencesByCustomerName(String key, String customer, String sortCondition);

    List<LicenceKey> getLicencesByCustomerId(String key, String customerId, String sortCondition);

    List<LicenceKey> getLicencesById(String key, String licenceId, String sortCondition);

    List<LicenceKey> getLicencesByTryout(Boolean tryout, String key, String sortCondition);

    boolean verifyLicence(String licence);

    boolean verifyLicenceExistence(String licence);

    /**
     * Checks if a licence is a subscription (e.g, not a permanent licence).
     * @param licence
     * @return true if the licence is a subscription.
     */
    boolean isSubscription(String licence);

    /**
     * Checks if a licence is a three months subscription.
     * @param licence
     * @return true if the licence is a three months subscription.
     */
    boolean isThreeMonthSubscription(String licence);

    /**
     * Checks if a licence is a six months subscription.
     * @param licence
     * @return true if the licence is a six months subscription.
     */
    boolean isSixMonthSubscription(String licence);

    /**
     * Checks if a licence is a twelve months subscription.
     * @param licence
     * @return true if the licence is a twelve months subscription.
     */
    boolean isTwelveMonthSubscription(String licence);

    void setSubscriptionStatus(String licence, SubscriptionStatus status, InvoicingInterval interval);

    /**
     * Both limits are returned as int, so this interface has no null for an unset limit.
     */
    int getMaxNbrOfUsers(String licence);

    int getMaxNbrOfOrganisations(String licence);

    /**
     * Gets the expiration date of a licence key. Only used by SUBSCRIPTION licences.
     * @param licence
     * @return the date when the licence expires.
     */
    Date getExpirationDate(String licence);

    String getCustomerId(String licence);
    
    void createLicenceProperty(String licenceKey, String propertyName, String stringValue);
    
    void deleteLicenceProperty(String licenceKey, String propertyName, String stringValue);
    
    /**
     * Unlike creating or deleting a property, listing the names also takes a lockKey before the
     * licence key.
     */
    List<LicencePropertyName> getLicencePropertyNames(String lockKey, String licenceKey);

    boolean isBlocked(String licenceKey);

}
