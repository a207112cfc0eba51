/*
 * Declares lookup, deletion and saving of organisations, each scoped by a licence key passed
 * first. The user-id and fingerprint variants pair an organisation query with a user filter, and
 * save returns the stored organisation's id.
 */
package se.calrelix.venus.core.service;

import java.util.List;

import se.calrelix.venus.core.domain.meta.Organisation;

public interface OrganisationService {

	public void delete(String licenceKey, final Long id);

	public Organisation find(String licenceKey, final Long id);

	public List<Organisation> findAll(String licenceKey);

	public Organisation findByFingerprintAndUserId(String licenceKey, final String fingerprint, final Long userId);

	public List<Organisation> findByName(String licenceKey, String name);

	public Boolean fingerprintExistsForUser(String licenceKey, final String fingerprint, final Long userId);

	public List<Organisation> findByUserId(String licenceKey, final Long id);

	public List<Organisation> findByNameAndUserId(String licenceKey, String name, Long userId);

	public Long save(String licenceKey, final Organisation organisationToSave);

}
