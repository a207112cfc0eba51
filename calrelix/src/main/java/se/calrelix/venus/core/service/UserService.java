/*
 * Declares user management for a licence. It covers lookup, listing, saving and deleting on behalf
 * of an acting user, login by username and password, linking users to organisations, and tracking
 * each user's current financial year per organisation.
 */
package se.calrelix.venus.core.service;

import java.util.List;

import se.calrelix.venus.core.domain.meta.VenusUser;

public interface UserService {

    /**
     * Name of the user that getDefaultUser looks up, and creates when it is missing.
     */
    static final String DEFAULT_USER_NAME = "Lokal användare";

    public void attachOrganisation(String licenceKey, Long userId, Long orgId);

    public void detachOrganisation(String licenceKey, Long userId, Long orgId);

    public VenusUser find(String licenceKey, Long id);

    public VenusUser findByName(String licenceKey, String name);

    public Long getCurrentFinancialYearId(String licenceKey, Long userId, Long orgId);

    public VenusUser getDefaultUser(String licenceKey);

    public List<VenusUser> getUsers(String licenceKey);

    public Long save(String licenceKey, VenusUser userToSave, VenusUser executor);

    public Long delete(String licenceKey, VenusUser userToDelete, VenusUser executor);

    public void setCurrentFinancialYearId(String licenceKey, Long userId, Long orgId, Long currentFinancialYearId);

    public VenusUser getUserByLoginAttempt(String licenceKey, String username, String password);
}
