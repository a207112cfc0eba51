/*
 * Stands in for the licence service when the online proxy is in an error state. It captures that
 * proxy's exception once at construction and rethrows it from each operation that is not passed
 * on. The same captured exception instance is thrown every time, so its stack trace shows where it
 * was first created, not where it is rethrown. A later change in the online proxy's exception
 * state is not seen here.
 */
package se.calrelix.venus.base.service;

import java.util.Date;
import java.util.List;

import se.calrelix.venus.base.service.exception.ServiceProxyException;
import se.calrelix.venus.core.domain.licence.Administrator;
import se.calrelix.venus.core.domain.licence.InvoicingInterval;
import se.calrelix.venus.core.domain.licence.LicenceKey;
import se.calrelix.venus.core.domain.licence.LicencePropertyName;
import se.calrelix.venus.core.domain.licence.SubscriptionStatus;
import se.calrelix.venus.core.service.LicenceService;

/**
 * A service proxy indicating that the LicenceService is offline. Licence
 * verification and subscription calls are delegated to the online service,
 * all other operations throw the exception state of the online service.
 *
 */
public class OfflineLicenceServiceProxy extends ObservableServiceProxy implements LicenceService {
	/**
	 * Typed as the interface, but the constructor accepts only a LicenceServiceProxy, whose
	 * exception state it also reads.
	 */
	private final LicenceService onlineService;
	/**
	 * Thrown as is from every blocked method, so ServiceProxyException must be unchecked for these
	 * signatures to compile.
	 */
	private final ServiceProxyException cause;

	/**
	 * A null online proxy fails here with NullPointerException. A null exception state makes each
	 * throwing method raise NullPointerException instead, since throwing null does that in Java.
	 */
	public OfflineLicenceServiceProxy(LicenceServiceProxy onlineService) {
		this.onlineService = onlineService;
		this.cause = onlineService.getExceptionState();
	}

	@Override
	public String create(String username, String password) {
		throw cause;
	}

	@Override
	public String createTryout(String name, String address, String email, String phone) {
		throw cause;
	}

	@Override
	public String update(LicenceKey licenceKey, String username, String password) {
		throw cause;
	}

	@Override
	public void save(Administrator administrator, String username, String password) {
		throw cause;
	}

	@Override
	public List<LicenceKey> getLicences(String username, String password) {
		throw cause;
	}

	@Override
	public List<Administrator> getAdministrators(String username, String password) {
		throw cause;
	}

	@Override
	public List<LicenceKey> getLicencesByTryout(Boolean tryout, String username, String password) {
		throw cause;
	}

	/**
	 * From here through setSubscriptionStatus, calls go straight to the online proxy, so they
	 * succeed or fail as it decides. The captured cause plays no part in them.
	 */
	@Override
	public boolean verifyLicence(String licenceKey) {
		return onlineService.verifyLicence(licenceKey);
	}

	@Override
	public boolean verifyLicenceExistence(String licenceKey) {
		return onlineService.verifyLicenceExistence(licenceKey);
	}

	@Override
	public boolean isSubscription(String licenceKey) {
		return onlineService.isSubscription(licenceKey);
	}

	@Override
	public boolean isThreeMonthSubscription(String licenceKey) {
		return onlineService.isThreeMonthSubscription(licenceKey);
	}

	@Override
	public boolean isSixMonthSubscription(String licenceKey) {
		return onlineService.isSixMonthSubscription(licenceKey);
	}

	@Override
	public boolean isTwelveMonthSubscription(String licenceKey) {
		return onlineService.isTwelveMonthSubscription(licenceKey);
	}

	@Override
	public void setSubscriptionStatus(String licenceKey, SubscriptionStatus status, InvoicingInterval invoicingInterval) {
		onlineService.setSubscriptionStatus(licenceKey, status, invoicingInterval);
	}

	/**
	 * Licence-key queries other than verification and subscription checks throw, just like the
	 * operations that take credentials. Whether a method is blocked is set by this fixed list, not
	 * by its parameters.
	 */
	@Override
	public int getMaxNbrOfUsers(String licenceKey) {
		throw cause;
	}

	@Override
	public int getMaxNbrOfOrganisations(String licenceKey) {
		throw cause;
	}

	@Override
	public List<LicenceKey> getLicencesByCustomerName(String customer, String username, String password) {
		throw cause;
	}

	@Override
	public List<LicenceKey> getLicencesByCustomerId(String customer, String username, String password) {
		throw cause;
	}

	@Override
	public List<LicenceKey> getLicencesById(String id, String username, String password) {
		throw cause;
	}

	@Override
	public void createLicenceProperty(String name, String username, String password) {
		throw cause;
	}

	@Override
	public void deleteLicenceProperty(String name, String username, String password) {
		throw cause;
	}

	@Override
	public List<LicencePropertyName> getLicencePropertyNames(String username, String password) {
		throw cause;
	}

	@Override
	public Date getExpirationDate(String licenceKey) {
		throw cause;
	}

	@Override
	public String getCustomerId(String licenceKey) {
		throw cause;
	}

	@Override
	public boolean isBlocked(String licenceKey) {
		throw cause;
	}
}
