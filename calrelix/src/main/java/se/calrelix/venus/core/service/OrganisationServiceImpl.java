/*
 * Manages organisations held in a licence's meta database; each organisation also has its own
 * database, named "org_" plus its generated database name. Reads use the per-licence meta
 * handler's manager and close it afterwards, and writes run inside anonymous TransactionManager
 * subclasses. User id 1 sees every organisation. Other users see only the organisations linked to
 * their VenusUser, applied by intersecting query results in mergeExclusively. Saving a new
 * organisation generates its database name and creates its database, and deleting one drops and
 * then recreates that database.
 */
package se.calrelix.venus.core.service;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

import se.calrelix.venus.core.database.ConnectorFactory;
import se.calrelix.venus.core.domain.meta.Address;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.domain.meta.VenusUser;
import se.calrelix.venus.core.service.support.EmHandler;
import se.calrelix.venus.core.service.support.EmHandlerFactory;
import se.calrelix.venus.core.service.support.TransactionManager;

@Service("organisationService")
public class OrganisationServiceImpl implements OrganisationService {

	private EmHandler getEmHandler(String licenceKey) {
		return EmHandlerFactory.getMetaHandler(licenceKey);
	}

	public Organisation find(String licenceKey, final Long id) {
		ServiceLogger.log();
		Organisation result = getEmHandler(licenceKey).getManager().find(Organisation.class, id);
		getEmHandler(licenceKey).closeManager();
		return result;
	}

	/**
	 * Does nothing when no organisation has the id. Otherwise it removes the organisation, calls
	 * EmHandlerFactory.kill with its database name, and drops and recreates its "org_" database,
	 * which leaves an empty database under the same name.
	 */
	public void delete(String licenceKey, final Long id) {
		ServiceLogger.log();
		new TransactionManager<Long>(getEmHandler(licenceKey), id) {
			public void executeImpl() {
				Organisation objectToDelete = getEntityManager().find(Organisation.class, getInputData());
				if (objectToDelete != null) {
					getEntityManager().remove(objectToDelete);
					EmHandlerFactory.kill(objectToDelete.getDatabaseName());
					ConnectorFactory.getConnector().drop("org_" + objectToDelete.getDatabaseName());
					ConnectorFactory.getConnector().create("org_" + objectToDelete.getDatabaseName());
				}
			}
		}.execute();
	}

	/**
	 * The fingerprint is matched against the database name. For users other than 1, the matches
	 * are narrowed to the user's own organisations, and the first remaining match, or null, is
	 * returned.
	 */
	public Organisation findByFingerprintAndUserId(String licenceKey, final String fingerprint, final Long userId) {
		ServiceLogger.log();
		List<Organisation> result = new ArrayList<Organisation>(getEmHandler(licenceKey).getManager().createNamedQuery("Organisation.findByDatabaseName").setParameter("databaseName", fingerprint).getResultList());
		if (userId != 1) {
			result = mergeExclusively(result, findByUserId(licenceKey, userId));
		}
		getEmHandler(licenceKey).closeManager();
		return result.size() > 0 ? result.get(0) : null;
	}

	public List<Organisation> findAll(String licenceKey) {
		ServiceLogger.log();
		List<Organisation> result = new ArrayList<Organisation>(getEmHandler(licenceKey).getManager().createNamedQuery("Organisation.findAll").getResultList());
		getEmHandler(licenceKey).closeManager();
		return result;
	}

	public List<Organisation> findByUserId(String licenceKey, final Long userId) {
		ServiceLogger.log();
		List<Organisation> result = findByUserIdInternally(licenceKey, userId);
		getEmHandler(licenceKey).closeManager();
		return result;
	}

	/**
	 * Does not log, unlike findByUserId. User 1 gets all organisations; any other user gets a copy
	 * of their VenusUser's organisation list.
	 */
	private List<Organisation> findByUserIdInternally(final String licenceKey, final Long userId) {
		if (new Long(1).equals(userId)) {
			return findAll(licenceKey);
		}
		VenusUser user = getEmHandler(licenceKey).getManager().find(VenusUser.class, userId);
		List<Organisation> result = new ArrayList<Organisation>(user.getOrganisations());
		getEmHandler(licenceKey).closeManager();
		return result;
	}

	public List<Organisation> findByName(String licenceKey, String name) {
		ServiceLogger.log();
		List<Organisation> result = new ArrayList<Organisation>(getEmHandler(licenceKey).getManager().createNamedQuery("Organisation.findByName").setParameter("name", name).getResultList());
		getEmHandler(licenceKey).closeManager();
		return result;
	}

	/**
	 * Returns the organisations from the name query that also belong to the user, in the order of
	 * the user's list.
	 */
	public List<Organisation> findByNameAndUserId(String licenceKey, String name, Long userId) {
		if (userId.equals(1l)) {
			return findByName(licenceKey, name);
		} else {
			return mergeExclusively(findByUserIdInternally(licenceKey, userId), findByName(licenceKey, name));
		}
	}

	/**
	 * Intersects two lists by id, keeping list1's order but list2's instances. For list1 ids [3,
	 * 5] and list2 ids [5, 7], the result is the list2 organisation with id 5; an id that appears
	 * twice in list2 is added twice.
	 */
	private List<Organisation> mergeExclusively(List<Organisation> list1, List<Organisation> list2) {
		List<Organisation> result = new ArrayList<Organisation>();
		for (Organisation organisation1 : list1) {
			for (Organisation organisation2 : list2) {
				if (organisation1.getId().equals(organisation2.getId())) {
					result.add(organisation2);
				}
			}
		}
		return result;
	}

	/**
	 * A database name is built from the input name on every call, but only a new organisation
	 * (input without an id) uses it: the name is set on the entity and its "org_" database is
	 * created before the persist. An existing organisation is loaded by id and keeps its database
	 * name. Addresses and the plain fields are then copied from the input, and the stored
	 * organisation's id is returned.
	 */
	public Long save(final String licenceKey, final Organisation organisationToSave) {
		ServiceLogger.log();
		Organisation result = new TransactionManager<Organisation>(getEmHandler(licenceKey), organisationToSave) {
			public void executeImpl() {
				String databaseName = createDatabaseName(getInputData().getName());

				Organisation organisation;
				if (getInputData().getId() != null) {
					organisation = getEntityManager().find(Organisation.class, getInputData().getId());
				} else {
					organisation = new Organisation();
					organisation.setDatabaseName(databaseName);
					ConnectorFactory.getConnector().create("org_" + organisation.getDatabaseName());
				}
				organisation.setInvoiceAddress(saveAddress(licenceKey, getInputData().getInvoiceAddress()));
				organisation.setDeliveryAddress(saveAddress(licenceKey, getInputData().getDeliveryAddress()));
				organisation.setSimplifiedClosing(getInputData().isSimplifiedClosing());
				copy(getInputData(), organisation);
				getEmHandler(licenceKey).getManager().persist(organisation);
				setResult(organisation);
			}
		}.execute();
		return result.getId();
	}

	/**
	 * Loads the address by id, or starts a new one when the input or its id is null; for a null
	 * input, copy leaves the new address empty.
	 */
	private Address saveAddress(String licenceKey, Address addressToSave) {
		Address address = ((addressToSave != null && addressToSave.getId() != null)) ? getEmHandler(licenceKey).getManager().find(Address.class, addressToSave.getId()) : new Address();
		copy(addressToSave, address);
		return address;
	}

	private void copy(Organisation source, Organisation destination) {
		destination.setBankgiro(source.getBankgiro());
		destination.setName(source.getName());
		destination.setCorporateIdentityNumber(source.getCorporateIdentityNumber());
		destination.setOrganisationType(source.getOrganisationType());
		destination.setPlusgiro(source.getPlusgiro());
		destination.setUrl(source.getUrl());
		destination.setSeat(source.getSeat());
		destination.setVatRegistered(source.isVatRegistered());
		destination.setOrganisationVatPeriod(source.getOrganisationVatPeriod());
	}

	private void copy(Address source, Address destination) {
		if (source != null) {
			destination.setCity(source.getCity());
			destination.setCountry(source.getCountry());
			destination.setLine1(source.getLine1());
			destination.setLine2(source.getLine2());
			destination.setZip(source.getZip());
		}
	}

	/**
	 * Lower-cases the name, folds å, ä, é and ö to plain letters, strips everything outside a-z,
	 * then appends an underscore and six random digits. For example, "Bäck AB" becomes "backab_"
	 * followed by digits such as "048213", and a name with no usable letters gives just "_" and
	 * the digits.
	 */
	private String createDatabaseName(String organisationName) {
		return (organisationName.toLowerCase().replaceAll("\u00e5", "a").replaceAll("\u00e4", "a").replaceAll("\u00e9", "e").replaceAll("\u00f6", "o").replaceAll("[^a-z]", "") + "_" + createRandomNumericalString(6));
	}

	/**
	 * Each step floors a random value below 10 to get a digit from 0 to 9 and formats it without
	 * decimals, so leading zeros are kept.
	 */
	private String createRandomNumericalString(int length) {
		String result = "";
		for (int i = 0; i < length; i++) {
			result = result + String.format("%.0f", Math.floor(Math.random() * 10));
		}
		return result;
	}

	/**
	 * True when the fingerprint resolves to an organisation the user may see under
	 * findByFingerprintAndUserId's rules.
	 */
	public Boolean fingerprintExistsForUser(String licenceKey, final String fingerprint, final Long userId) {
		ServiceLogger.log();
		return findByFingerprintAndUserId(licenceKey, fingerprint, userId) != null;
	}

}
