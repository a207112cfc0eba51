/*
 * Implements LicenceService by forwarding each call to the licence service from the
 * ServiceProvider; unlike the other proxies it passes no fingerprint. Creates, updates, the
 * administrator save and the licence-property changes call the inherited notifyFromDispatchThread
 * after the service returns. The verification and subscription checks and setSubscriptionStatus
 * catch any exception, record it in serviceException, return false where a value is due, and queue
 * an error dialog only when the previous guarded call had succeeded. The remaining lookups let
 * exceptions through and leave serviceException untouched.
 */
package se.calrelix.venus.base.service;

import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import se.calrelix.venus.base.service.exception.ServerNotRespondingException;
import se.calrelix.venus.base.service.exception.ServiceProxyException;
import se.calrelix.venus.core.domain.licence.Administrator;
import se.calrelix.venus.core.domain.licence.InvoicingInterval;
import se.calrelix.venus.core.domain.licence.LicenceKey;
import se.calrelix.venus.core.domain.licence.LicencePropertyName;
import se.calrelix.venus.core.domain.licence.SubscriptionStatus;
import se.calrelix.venus.core.service.LicenceService;
import se.calrelix.venus.core.service.ServiceProvider;
import se.calrelix.venus.support.gui.dialog.VenusDialog;

/**
 * This class acts as a proxy for communicating with the server about licence handling.
 */
public class LicenceServiceProxy extends ObservableServiceProxy implements LicenceService {

	/**
	 * The user-facing text wrapped in every ServerNotRespondingException raised here.
	 */
	private final static String NO_CONNECTION_MESSAGE =
		"Det g\u00e5r ej att kontakta BL ekonomi-servern, kontrollera anslutningen till n\u00e4tet";
	
	private final ServiceProvider serviceProvider;
	/**
	 * Failure state shared by the guarded methods: null before any failure or after the latest
	 * guarded call succeeded, otherwise the exception from the latest failure. It decides whether
	 * a new failure shows a dialog.
	 */
	private ServiceProxyException serviceException;
	

	public LicenceServiceProxy(ServiceProvider serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	/**
	 * The only way a caller can tell a false result caused by a lost connection from a real false,
	 * and the only failure signal from setSubscriptionStatus.
	 */
	public ServiceProxyException getExceptionState() {
		return serviceException;
	}
	
	@Override
	public String create(String name, String licenceKey) {
		String result = serviceProvider.getLicenceService().create(name, licenceKey);
		// Notifies with the string returned by create and returns the same value.
		notifyFromDispatchThread(result);
        return result;
	}

	@Override
	public String update(LicenceKey licenceKey, String name, String licenceKeyValue) {
		String result = serviceProvider.getLicenceService().update(licenceKey, name, licenceKeyValue);
		notifyFromDispatchThread(result);
		return result;
	}

	@Override
	public void save(Administrator administrator, String licencePassword, String loginPassword) {
		serviceProvider.getLicenceService().save(administrator, licencePassword, loginPassword);
		// Notifies with the administrator's id, read after the save call returns.
		notifyFromDispatchThread(administrator.getId());
	}

	@Override
	public List<LicenceKey> getLicences(String licencePassword, String loginPassword) {
		return serviceProvider.getLicenceService().getLicences(licencePassword, loginPassword);
	}

	@Override
	public List<LicenceKey> getLicencesByTryout(Boolean onlyTryouts, String username, String password) {
		return serviceProvider.getLicenceService().getLicencesByTryout(onlyTryouts, username, password);
	}

	@Override
	public boolean verifyLicence(String licenceId) {
		boolean result = false;
		// Captured before the call so that a dialog appears only on the change from working to
		// failing; for example the sequence fail, fail, succeed, fail shows two dialogs, for the
		// first and fourth calls, because the success resets the field to null.
		final boolean noPreviousException = serviceException == null;
		try {
			result = serviceProvider.getLicenceService().verifyLicence(licenceId);
			// Clearing on success re-arms the dialog for the next failure.
			serviceException = null;
		} catch (Exception e) {
			// Every Exception, not only connection errors, is recorded as a
			// ServerNotRespondingException, and result stays false.
			serviceException = new ServerNotRespondingException(NO_CONNECTION_MESSAGE, e);
			// We only wan't to show the message once
			if (noPreviousException) {
				// invokeLater queues the dialog on the Swing event thread, so this method returns
				// without waiting for it.
				SwingUtilities.invokeLater(new Runnable() {
					public void run () {
						VenusDialog.showErrorDialog(serviceException);
					}
				});
			}
		}

		return result;
	}

	@Override
	public boolean verifyLicenceExistence(String licenceKey) {
		// Same guarded pattern as verifyLicence: false on any exception, with the dialog only on
		// the first failure after a success.
		boolean result = false;
		final boolean noPreviousException = serviceException == null;
		try {
			result = serviceProvider.getLicenceService().verifyLicenceExistence(licenceKey);
			serviceException = null;
		} catch (Exception e) {
			serviceException = new ServerNotRespondingException(NO_CONNECTION_MESSAGE, e);
			// We only wan't to show the message once
			if (noPreviousException) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run () {
						VenusDialog.showErrorDialog(serviceException);
					}
				});
			}
		}
		return result;
	}

	@Override
	public boolean isSubscription(String vendor) {
		// Guarded like verifyLicence; a false here may mean no subscription or no connection,
		// which only getExceptionState can tell apart.
		boolean result = false;
		final boolean noPreviousException = serviceException == null;
		try {
			result = serviceProvider.getLicenceService().isSubscription(vendor);
			serviceException = null;
		} catch (Exception e) {
			serviceException = new ServerNotRespondingException(NO_CONNECTION_MESSAGE, e);
			// We only wan't to show the message once
			if (noPreviousException) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run () {
						VenusDialog.showErrorDialog(serviceException);
					}
				});
			}
		}
		return result;
	}

	@Override
	public boolean isThreeMonthSubscription(String vendor) {
		// Same guarded pattern; on failure the caller gets false for the three-month check.
		boolean result = false;
		final boolean noPreviousException = serviceException == null;
		try {
			result = serviceProvider.getLicenceService().isThreeMonthSubscription(vendor);
			serviceException = null;
		} catch (Exception e) {
			serviceException = new ServerNotRespondingException(NO_CONNECTION_MESSAGE, e);
			// We only wan't to show the message once
			if (noPreviousException) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run () {
						VenusDialog.showErrorDialog(serviceException);
					}
				});
			}
		}
		return result;
	}

	@Override
	public boolean isSixMonthSubscription(String vendor) {
		// Same guarded pattern; on failure the caller gets false for the six-month check.
		boolean result = false;
		final boolean noPreviousException = serviceException == null;
		try {
			result = serviceProvider.getLicenceService().isSixMonthSubscription(vendor);
			serviceException = null;
		} catch (Exception e) {
			serviceException = new ServerNotRespondingException(NO_CONNECTION_MESSAGE, e);
			// We only wan't to show the message once
			if (noPreviousException) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run () {
						VenusDialog.showErrorDialog(serviceException);
					}
				});
			}
		}
		return result;
	}

	@Override
	public boolean isTwelveMonthSubscription(String vendor) {
		// Same guarded pattern; on failure the caller gets false for the twelve-month check.
		boolean result = false;
		final boolean noPreviousException = serviceException == null;
		try {
			result = serviceProvider.getLicenceService().isTwelveMonthSubscription(vendor);
			serviceException = null;
		} catch (Exception e) {
			serviceException = new ServerNotRespondingException(NO_CONNECTION_MESSAGE, e);
			// We only wan't to show the message once
			if (noPreviousException) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run () {
						VenusDialog.showErrorDialog(serviceException);
					}
				});
			}
		}
		return result;
	}

	@Override
	public void setSubscriptionStatus(String licenceKey, SubscriptionStatus status, InvoicingInterval interval) {
		// There is no return value, so a failure is visible only through getExceptionState and the
		// one-time dialog.
		final boolean noPreviousException = serviceException == null;
		try {
			serviceProvider.getLicenceService().setSubscriptionStatus(licenceKey, status, interval);
			serviceException = null;
		} catch (Exception e) {
			serviceException = new ServerNotRespondingException(NO_CONNECTION_MESSAGE, e);
			// We only wan't to show the message once
			if (noPreviousException) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run () {
						VenusDialog.showErrorDialog(serviceException);
					}
				});
			}
		}
	}
	
	@Override
	public String createTryout(String customerName, String customerId, String registrationCode, String comments) {
		String result = serviceProvider.getLicenceService().createTryout(customerName, customerId, registrationCode, comments);
        notifyFromDispatchThread(result);
        return result;
	}

	/**
	 * From here on calls are unguarded: exceptions reach the caller and serviceException keeps its
	 * previous value.
	 */
	@Override
	public int getMaxNbrOfUsers(String vendor) {
		return serviceProvider.getLicenceService().getMaxNbrOfUsers(vendor);
	}

	@Override
	public int getMaxNbrOfOrganisations(String vendor) {
		return serviceProvider.getLicenceService().getMaxNbrOfOrganisations(vendor);
	}

	@Override
	public Date getExpirationDate(String vendor) {
		return serviceProvider.getLicenceService().getExpirationDate(vendor);
	}

	@Override
	public List<Administrator> getAdministrators(String vendor, String licence) {
		return serviceProvider.getLicenceService().getAdministrators(vendor, licence);
	}

	@Override
	public List<LicenceKey> getLicencesByCustomerName(String text, String username, String password) {
		return serviceProvider.getLicenceService().getLicencesByCustomerName(text, username, password);
	}

	@Override
	public List<LicenceKey> getLicencesByCustomerId(String text, String username, String password) {
		return serviceProvider.getLicenceService().getLicencesByCustomerId(text, username, password);
	}

	@Override
	public List<LicenceKey> getLicencesById(String text, String username, String password) {
		return serviceProvider.getLicenceService().getLicencesById(text, username, password);
	}

	@Override
	public void createLicenceProperty(String propertyName, String username, String password) {
		serviceProvider.getLicenceService().createLicenceProperty(propertyName, username, password);
		// The service returns nothing, so the notification carries null.
		notifyFromDispatchThread(null);
	}

	@Override
	public void deleteLicenceProperty(String propertyName, String username, String password) {
		serviceProvider.getLicenceService().deleteLicenceProperty(propertyName, username, password);
		// Same null payload as createLicenceProperty.
		notifyFromDispatchThread(null);
	}

	@Override
	public List<LicencePropertyName> getLicencePropertyNames(String username, String password) {
		return serviceProvider.getLicenceService().getLicencePropertyNames(username, password);
	}

	@Override
	public String getCustomerId(String vendor) {
		return serviceProvider.getLicenceService().getCustomerId(vendor);
	}

	/**
	 * Unguarded like the other lookups, so a connection failure here throws instead of returning
	 * false.
	 */
	@Override
	public boolean isBlocked(String vendor) {
		return serviceProvider.getLicenceService().isBlocked(vendor);
	}
}
