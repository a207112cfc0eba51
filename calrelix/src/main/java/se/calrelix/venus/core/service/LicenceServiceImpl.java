/*
 * Administers licence keys, administrator accounts and licence property names through the licence
 * EntityManager handler, and answers status questions about a single key. Each administrative
 * method first calls verifyAdministrator, which may create an initial administrator from settings
 * and then checks the credentials. Writes run inside TransactionManager subclasses, chiefly
 * SaveKeyTransactionManager, which copies fields onto a managed key. Most reads open the handler's
 * manager and close it after the query. The property names are a static list held by LicenceKey:
 * the constructor loads it, each property create or delete reloads it, and saving a key copies
 * exactly the properties in that list.
 */
package se.calrelix.venus.core.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import org.springframework.stereotype.Service;

import se.calrelix.venus.core.ModeResolver;
import se.calrelix.venus.core.domain.licence.Administrator;
import se.calrelix.venus.core.domain.licence.InvoicingInterval;
import se.calrelix.venus.core.domain.licence.LicenceKey;
import se.calrelix.venus.core.domain.licence.LicencePropertyName;
import se.calrelix.venus.core.domain.licence.SubscriptionStatus;
import se.calrelix.venus.core.service.exception.LicenceException;
import se.calrelix.venus.core.service.support.EmHandler;
import se.calrelix.venus.core.service.support.EmHandlerFactory;
import se.calrelix.venus.core.service.support.TransactionManager;
import se.calrelix.venus.core.support.SubscriptionHandler;

@Service("licenceService")
public class LicenceServiceImpl implements LicenceService {

	/**
	 * Thrown by verifyAdministrator when no administrator is found for the username or the
	 * password does not authenticate; it is unchecked, so callers need no throws clause.
	 */
	public static class AuthenticationException extends RuntimeException {

	}

	/**
	 * Loads the property names when the bean is built, so keys saved later copy the right
	 * properties; building the service therefore queries the licence database.
	 */
	public LicenceServiceImpl() {
		updatePropertyNames();
	}

	/**
	 * Replaces LicenceKey's static list of property names with the ids of all LicencePropertyName
	 * rows, then closes the manager.
	 */
	private void updatePropertyNames() {
		List<LicencePropertyName> propertyNames = getEM().createNamedQuery("LicencePropertyName.findAll").getResultList();
		List<String> result = new ArrayList<String>();
		for (LicencePropertyName propertyName : propertyNames) {
			result.add(propertyName.getId());
		}
		LicenceKey.setPropertyNames(result);
		closeManager();
	}

	/**
	 * Any exception from the lookup becomes null, just as a missing key does, so the status
	 * methods below treat both as an unknown key. The finally block closes the manager on every
	 * path.
	 */
	private LicenceKey getKeyObject(final String licenceKey)  {
		LicenceKey keyObject;
		try {
			keyObject = getEM().find(LicenceKey.class, licenceKey);
		} catch (Exception ex) {
			return null;
		} finally {
			closeManager();
		}
		return keyObject;
	}

	/**
	 * Saves a new LicenceKey through SaveKeyTransactionManager and returns the id of the stored
	 * key.
	 */
	public String create(String username, String password) {
		verifyAdministrator(username, password);
		return new SaveKeyTransactionManager(EmHandlerFactory.getLicenceHandler(), new LicenceKey()).execute().getId();
	}

	/**
	 * A key without an id throws LicenceException before anything is written. A key whose id is
	 * not in the database is still stored, because SaveKeyTransactionManager creates a new key for
	 * that id.
	 */
	public String update(LicenceKey licenceKey, String username, String password) {
		verifyAdministrator(username, password);
		if (licenceKey.getId() == null) {
			throw new LicenceException("Licensnyckel saknas eller existerar inte i databasen", null);
		} else {
			return new SaveKeyTransactionManager(EmHandlerFactory.getLicenceHandler(), licenceKey).execute().getId();
		}
	}

	public void save(Administrator administrator, String username, String password) {
		verifyAdministrator(username, password);

		// Loads the stored administrator when the input has an id, or starts a new one, then
		// copies name, username and password onto it; the password goes through setRawPassword.
		new TransactionManager<Administrator>(EmHandlerFactory.getLicenceHandler(), administrator) {
			protected void executeImpl() {
				Administrator adminToSave;
				if (getInputData().getId() == null) {
					adminToSave = new Administrator();
				} else {
					adminToSave = getEntityManager().find(Administrator.class, getInputData().getId());
				}
				adminToSave.setRealName(getInputData().getRealName());
				adminToSave.setUsername(getInputData().getUsername());
				adminToSave.setRawPassword(getInputData().getPassword());
				getEntityManager().persist(adminToSave);
				getEntityManager().flush();

				setResult(adminToSave);
			}
		}.execute();
	}

	public List<LicenceKey> getLicences(String username, String password) {
		verifyAdministrator(username, password);
		List<LicenceKey> result = getEM().createNamedQuery("LicenceKey.findAll").getResultList();
		closeManager();
		return result;
	}

	public List<LicenceKey> getLicencesByCustomerName(String customer, String username, String password) {
		verifyAdministrator(username, password);
		List<LicenceKey> result = getEM()
				.createNamedQuery("LicenceKey.findByCustomerName")
				.setParameter("customerName", customer)
				.getResultList();
		closeManager();
		return result;
	}

	public List<LicenceKey> getLicencesByCustomerId(String customer, String username, String password) {
		verifyAdministrator(username, password);
		List<LicenceKey> result = getEM()
				.createNamedQuery("LicenceKey.findByCustomerId")
				.setParameter("customerId", customer)
				.getResultList();
		closeManager();
		return result;
	}

	public List<LicenceKey> getLicencesByTryout(Boolean tryout, String username, String password) {
		verifyAdministrator(username, password);
		List<LicenceKey> result = getEM()
				.createNamedQuery("LicenceKey.findByTryoutDeal")
				.setParameter("tryoutDeal", tryout)
				.getResultList();
		closeManager();
		return result;
	}

	/**
	 * When the Administrator table is empty and the application is not in local mode, an
	 * administrator built from the initial-admin settings is stored first, so the first call can
	 * log in with those settings. The administrator with the given username is then loaded, and
	 * its authenicate method checks the password; a failure throws AuthenticationException.
	 */
	private void verifyAdministrator(final String username, final String password) {
		if (getEM().createNamedQuery("Administrator.findAll").getResultList().isEmpty() && !ModeResolver.isLocalMode()) {
			Administrator admin = new Administrator();
			admin.setRealName(ModeResolver.getSetting("initial-admin/real-name"));
			admin.setUsername(ModeResolver.getSetting("initial-admin/username"));
			admin.setPassword(ModeResolver.getSetting("initial-admin/password"));
			// Uses the same copy-and-persist steps as save().
			new TransactionManager<Administrator>(EmHandlerFactory.getLicenceHandler(), admin) {
				protected void executeImpl() {
					Administrator adminToSave;
					if (getInputData().getId() == null) {
						adminToSave = new Administrator();
					} else {
						adminToSave = getEntityManager().find(Administrator.class, getInputData().getId());
					}
					adminToSave.setRealName(getInputData().getRealName());
					adminToSave.setUsername(getInputData().getUsername());
					adminToSave.setRawPassword(getInputData().getPassword());
					getEntityManager().persist(adminToSave);
					getEntityManager().flush();

					setResult(adminToSave);
				}
			}.execute();
		}

		// The manager is closed before the checks, so it is released even when authentication
		// fails.
		Administrator result = (Administrator) getEM()
				.createNamedQuery("Administrator.findByUsername")
				.setParameter("username", username)
				.getSingleResult();
		closeManager();
		if (result == null) {
			throw new AuthenticationException();
		}
		if (!result.authenicate(password)) {
			throw new AuthenticationException();
		}
	}

	private EntityManager getEM() {
		return EmHandlerFactory.getLicenceHandler().getManager();
	}

	private void closeManager() {
		EmHandlerFactory.getLicenceHandler().closeManager();
	}

	/**
	 * Needs no credentials. It builds a key from the customer's contact data with a fixed note and
	 * saves it the way create does; all other fields keep the values a new LicenceKey holds.
	 */
	public String createTryout(String name, String address, String email, String phone) {
		LicenceKey key = new LicenceKey();
		key.setCustomerName(name);
		key.setCustomerAddress(address);
		key.setCustomerEmail(email);
		key.setCustomerPhone(phone);
		key.setNotes("Skapad av kund");
		return new SaveKeyTransactionManager(EmHandlerFactory.getLicenceHandler(), key).execute().getId();
	}

	public List<Administrator> getAdministrators(String username, String password) {
		verifyAdministrator(username, password);
		return getEM().createNamedQuery("Administrator.findAll").getResultList();
	}

	public List<LicenceKey> getLicencesById(String id, String username, String password) {
		verifyAdministrator(username, password);
		return getEM().createNamedQuery("LicenceKey.findById").setParameter("id", id).getResultList();
	}

	/**
	 * The entity is looked up with the service's manager before the transaction starts. After
	 * removal, the static name list is reloaded so that later saves stop copying this property.
	 */
	public void deleteLicenceProperty(final String name, final String username, final String password) {
		verifyAdministrator(username, password);
		new TransactionManager<LicencePropertyName>(EmHandlerFactory.getLicenceHandler(), getEM().find(LicencePropertyName.class, name)) {
			@Override
			protected void executeImpl() {
				getEntityManager().remove(getInputData());
			}
		}.execute();
		updatePropertyNames();
	}

	/**
	 * Reloading the static list after the persist makes the next saved key copy the new property
	 * too.
	 */
	public void createLicenceProperty(final String name, final String username, final String password) {
		verifyAdministrator(username, password);
		new TransactionManager<LicencePropertyName>(EmHandlerFactory.getLicenceHandler(), new LicencePropertyName(name)) {
			@Override
			protected void executeImpl() {
				getEntityManager().persist(getInputData());
			}
		}.execute();
		updatePropertyNames();
	}

	public List<LicencePropertyName> getLicencePropertyNames(String username, String password) {
		List<LicencePropertyName> result = getEM().createNamedQuery("LicencePropertyName.findAll").getResultList();
		closeManager();
		return result;
	}

	/**
	 * Upserts a licence key: it loads the stored key with the input's id, or creates one with that
	 * id, then overwrites its fields from the input.
	 */
	private class SaveKeyTransactionManager extends TransactionManager<LicenceKey> {

		public SaveKeyTransactionManager(EmHandler handler, LicenceKey key) {
			super(handler, key);
		}

		@Override
		protected void executeImpl() {
			LicenceKey keyToSave = getEntityManager().find(LicenceKey.class, getInputData().getId());
			if (keyToSave == null) {
				keyToSave = new LicenceKey(getInputData().getId());
			}

			keyToSave.setCustomerEmail(getInputData().getCustomerEmail());
			keyToSave.setCustomerName(getInputData().getCustomerName());
			keyToSave.setCustomerPhone(getInputData().getCustomerPhone());
			keyToSave.setCustomerAddress(getInputData().getCustomerAddress());
			keyToSave.setCustomerId(getInputData().getCustomerId());
			keyToSave.setSubscriptionStatus(getInputData().getSubscriptionStatus());
			keyToSave.setExpires(getInputData().getExpires());
			keyToSave.setNbrOfOrganisations(getInputData().getNbrOfOrganisations());
			keyToSave.setNbrOfUsers(getInputData().getNbrOfUsers());
			keyToSave.setNotes(getInputData().getNotes());
			// Modules are reset to an empty list on every save, so modules that were on the stored
			// key are cleared.
			keyToSave.setModules(new ArrayList<>());
			// A null invoicing interval in the input keeps the stored key's current interval
			// instead of clearing it.
			if (getInputData().getInvoicingInterval() != null) {
				keyToSave.setInvoicingInterval(getInputData().getInvoicingInterval());
			}

			// Only properties named in LicenceKey's static list are copied, so that list must
			// already be loaded, which the constructor does.
			for (String propertyName : LicenceKey.getPropertyNames()) {
				keyToSave.setProperty(propertyName, getInputData().getProperty(propertyName));
			}

			getEntityManager().persist(keyToSave);
			getEntityManager().flush();

			setResult(keyToSave);
		}
	}

	/**
	 * An unknown key counts as not blocked.
	 */
	public boolean isBlocked(final String licenceKey) {
		LicenceKey keyObject = getKeyObject(licenceKey);
		return keyObject != null && keyObject.getSubscriptionStatus() == SubscriptionStatus.BLOCKED;
	}

	/**
	 * A key is valid when it exists, is not BLOCKED, and either expires after now or is a
	 * subscription. For example, an unblocked non-subscription key that expired yesterday is
	 * invalid, while the same key marked as a subscription stays valid.
	 */
	public boolean verifyLicence(final String licenceKey) {
		LicenceKey keyObject = getKeyObject(licenceKey);
		return keyObject != null && !keyObject.getSubscriptionStatus().equals(SubscriptionStatus.BLOCKED) && (keyObject.getExpires().after(new Date()) || keyObject.isSubscription());
	}

	public boolean verifyLicenceExistence(String licenceKey) {
		return getKeyObject(licenceKey) != null;
	}

	/**
	 * An unknown key gives false here and in the two interval checks that follow.
	 */
	public boolean isThreeMonthSubscription(final String licenceKey) {
		LicenceKey keyObject = getKeyObject(licenceKey);
		return keyObject != null && keyObject.getInvoicingInterval() == InvoicingInterval.THREE_MONTHS;
	}

	public boolean isSixMonthSubscription(final String licenceKey) {
		LicenceKey keyObject = getKeyObject(licenceKey);
		return keyObject != null && keyObject.getInvoicingInterval() == InvoicingInterval.SIX_MONTHS;
	}

	public boolean isTwelveMonthSubscription(String licenceKey) {
		LicenceKey keyObject = getKeyObject(licenceKey);
		return keyObject != null && keyObject.getInvoicingInterval() == InvoicingInterval.TWELVE_MONTHS;
	}

	public boolean isSubscription(String licenceKey) {
		LicenceKey keyObject = getKeyObject(licenceKey);
		return keyObject != null && keyObject.isSubscription();
	}

	/**
	 * The transaction gets null input because the key id comes from the enclosing parameter. The
	 * key is loaded through the service's own manager; its status and interval are set, the tryout
	 * flag is cleared, the change time is stamped with the current date, and the key is passed to
	 * SubscriptionHandler.
	 */
	public void setSubscriptionStatus(final String licenceKey, final SubscriptionStatus status, final InvoicingInterval invoicingInterval) {
		new TransactionManager<LicenceKey>(EmHandlerFactory.getLicenceHandler(), null) {
			@Override
			protected void executeImpl() {
				LicenceKey key = LicenceServiceImpl.this.getEM().find(LicenceKey.class, licenceKey);
				key.setSubscriptionStatus(status);
				key.setInvoicingInterval(invoicingInterval);
				key.setTryoutDeal(false);
				key.setSubscriptionChanged(new Date());
				new SubscriptionHandler().executeChange(key);
			}
		}.execute();
	}

	/**
	 * An unknown key yields 0 here and in the organisation count below, and null for the expiry
	 * date and customer id.
	 */
	public int getMaxNbrOfUsers(String licenceKey) {
		LicenceKey keyObject = getKeyObject(licenceKey);
		return keyObject != null ? keyObject.getNbrOfUsers() : 0;
	}

	public int getMaxNbrOfOrganisations(String licenceKey) {
		LicenceKey keyObject = getKeyObject(licenceKey);
		return keyObject != null ? keyObject.getNbrOfOrganisations() : 0;
	}

	public Date getExpirationDate(String licenceKey) {
		LicenceKey keyObject = getKeyObject(licenceKey);
		return keyObject != null ? keyObject.getExpires() : null;
	}

	public String getCustomerId(String licenceKey) {
		LicenceKey keyObject = getKeyObject(licenceKey);
		return keyObject != null ? keyObject.getCustomerId() : null;
	}
}
