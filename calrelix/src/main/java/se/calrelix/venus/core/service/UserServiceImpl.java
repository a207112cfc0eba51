/*
 * Manages users in the licence's meta store, through handlers from
 * EmHandlerFactory.getMetaHandler. Saves and deletes check the acting user's rights first. New
 * users are also checked against the licence's user limit before a TransactionManager writes them.
 * Users are linked to organisations through UserOrganisationAssociation rows, which also carry the
 * user's current financial year for that organisation. Attach, detach and the financial-year
 * setter each run their own transaction, rolling back and rethrowing on any RuntimeException.
 * getDefaultUser combines save and attachOrganisation to create a local user linked to every
 * organisation when none exists.
 */
package se.calrelix.venus.core.service;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

import se.calrelix.venus.core.ModeResolver;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.domain.meta.UserOrganisationAssociation;
import se.calrelix.venus.core.domain.meta.VenusUser;
import se.calrelix.venus.core.service.exception.ServiceException;
import se.calrelix.venus.core.service.support.EmHandler;
import se.calrelix.venus.core.service.support.EmHandlerFactory;
import se.calrelix.venus.core.service.support.TransactionManager;

@Service("userService")
public class UserServiceImpl implements UserService {

    /**
     * Used only by the private save, to read the licence's maximum number of users.
     */
    private LicenceService licenceService = new LicenceServiceImpl();

    private EmHandler getEmHandler(String licenceKey) {
        return EmHandlerFactory.getMetaHandler(licenceKey);
    }

    @Override
    public VenusUser find(String licenceKey, Long id) {
        ServiceLogger.log();
        VenusUser result = getEmHandler(licenceKey).getManager().find(VenusUser.class, id);
        getEmHandler(licenceKey).closeManager();
        return result;
    }

    @Override
    public VenusUser findByName(String licenceKey, String name) {
        ServiceLogger.log();
        VenusUser result = null;
        try {
            // Any failure, including no match or several matches, is swallowed, so the method
            // returns null.
            result = (VenusUser) getEmHandler(licenceKey).getManager().createNamedQuery("VenusUser.findByName").setParameter("name", name).getSingleResult();
        } catch (Exception e) {
            // No such user: null is returned
        } finally {
            getEmHandler(licenceKey).closeManager();
        }
        return result;
    }

    @Override
    public Long delete(String licenceKey, final VenusUser userToDelete, VenusUser executor) {

        // Deletion needs an admin executor and a non-admin target, so no admin can be deleted this
        // way, not even by another admin.
        if (!userToDelete.isAdmin() && executor.isAdmin()) {
            VenusUser result = new TransactionManager<VenusUser>(getEmHandler(licenceKey), userToDelete) {

                @Override
                protected void executeImpl() {
                    // The user is reloaded by id inside the transaction because remove needs an
                    // entity managed by this manager.
                    VenusUser user = getEntityManager().find(VenusUser.class, getInputData().getId());
                    getEntityManager().remove(user);
                    setResult(user);
                }
            }.execute();
            return result.getId();
        } else {
            throw new ServiceException("Användarbehörighet för radering saknas", null);
        }
    }

    @Override
    public Long save(String licenceKey, VenusUser userToSave, VenusUser executor) {
        ServiceLogger.log();
        // Saving is allowed when no users exist yet, when the executor has id 1, or when executors
        // save themselves. For example, with users present, executor 5 saving user 7 is refused.
        // With no users the executor is never read, so it may be null then.
        if (!getUsers(licenceKey).isEmpty() && !executor.getId().equals(1L) && !executor.getId().equals(userToSave.getId())) {
            throw new ServiceException("Användarbehörighet för uppdatering saknas", null);
        }
        return save(licenceKey, userToSave);
    }

    private Long save(String licenceKey, final VenusUser userToSave) {
        // The limit applies only to new users outside local mode. With a maximum of 3 and 3 stored
        // users, a fourth insert throws, while updates of existing users always pass.
        if (userToSave.getId() == null && !ModeResolver.isLocalMode() && licenceService.getMaxNbrOfUsers(licenceKey) <= getUsers(licenceKey).size()) {
            throw new ServiceException("Max antal användare för licensen är uppnått (" + licenceService.getMaxNbrOfUsers(licenceKey) + ")", null);
        }
        VenusUser result = new TransactionManager<VenusUser>(getEmHandler(licenceKey), userToSave) {

            @Override
            public void executeImpl() {
                VenusUser user;
                if (getInputData().getId() != null) {
                    user = getEntityManager().find(VenusUser.class, getInputData().getId());
                } else {
                    user = new VenusUser();
                }
                copy(getInputData(), user);
                // Persisting and then flushing writes the row, so a new user's id is available for
                // the return value.
                getEntityManager().persist(user);
                getEntityManager().flush();
                setResult(user);
            }
        }.execute();

        return result.getId();
    }

    @Override
    public void attachOrganisation(String licenceKey, Long userId, Long organisationId) {
        ServiceLogger.log();
        try {
            Organisation organisation = getEmHandler(licenceKey).getManager().find(Organisation.class, organisationId);
            VenusUser user = getEmHandler(licenceKey).getManager().find(VenusUser.class, userId);
            // When the user is already linked to the organisation, nothing changes and no
            // transaction starts.
            if (!user.hasOrganisation(organisation)) {
                getEmHandler(licenceKey).getManager().getTransaction().begin();
                if (user.getOrganisationAssociations() == null) {
                    user.setOrganisationAssociations(new ArrayList<UserOrganisationAssociation>());
                }
                UserOrganisationAssociation uoa = new UserOrganisationAssociation();
                uoa.setUser(user);
                uoa.setOrganisation(organisation);
                // The association is added on both sides so the in-memory user and organisation
                // match the stored link.
                user.getOrganisationAssociations().add(uoa);
                organisation.getUserAssociations().add(uoa);
                getEmHandler(licenceKey).getManager().persist(user);
                getEmHandler(licenceKey).getManager().persist(organisation);
                getEmHandler(licenceKey).getManager().persist(uoa);
                getEmHandler(licenceKey).getManager().getTransaction().commit();
            }
        } catch (RuntimeException ex) {
            getEmHandler(licenceKey).getManager().getTransaction().rollback();
            throw ex;
        } finally {
            getEmHandler(licenceKey).closeManager();
        }
    }

    @Override
    public void detachOrganisation(String licenceKey, Long userId, Long organisationId) {
        ServiceLogger.log();
        try {
            getEmHandler(licenceKey).getManager().getTransaction().begin();
            VenusUser user = getEmHandler(licenceKey).getManager().find(VenusUser.class, userId);
            Organisation organisation = getEmHandler(licenceKey).getManager().find(Organisation.class, organisationId);
            // getSingleResult throws when the user is not linked to the organisation; the catch
            // then rolls back and rethrows.
            UserOrganisationAssociation association = (UserOrganisationAssociation) getEmHandler(licenceKey).getManager()
                    .createNamedQuery("UserOrganisationAssociation.findUserIdAndOrganisationId")
                    .setParameter("orgId", organisation.getId())
                    .setParameter("userId", user.getId()).getSingleResult();
            user.getOrganisationAssociations().remove(association);
            // Removing the association from both collections before deleting the row keeps both
            // in-memory lists consistent with the store.
            organisation.getUserAssociations().remove(association);

            getEmHandler(licenceKey).getManager().remove(association);
            getEmHandler(licenceKey).getManager().persist(user);
            getEmHandler(licenceKey).getManager().persist(organisation);

            getEmHandler(licenceKey).getManager().getTransaction().commit();
        } catch (RuntimeException ex) {
            getEmHandler(licenceKey).getManager().getTransaction().rollback();
            throw ex;
        } finally {
            getEmHandler(licenceKey).closeManager();
        }
    }

    @Override
    public Long getCurrentFinancialYearId(String licenceKey, Long userId, Long organisationId) {
        ServiceLogger.log();
        Long result = null;
        VenusUser user = getEmHandler(licenceKey).getManager().find(VenusUser.class, userId);
        for (UserOrganisationAssociation assoc : user.getOrganisationAssociations()) {
            // Ids are compared with equals, because Long values compared with == match only for
            // small cached values.
            if (assoc.getOrganisation().getId().equals(organisationId)) {
                result = assoc.getFinancialYearId();
                break;
            }
        }
        // Null when the user has no association with that organisation.
        return result;
    }

    @Override
    public void setCurrentFinancialYearId(String licenceKey, Long userId, Long organisationId, Long currentFinancialYearId) {
        ServiceLogger.log();
        try {
            VenusUser user = getEmHandler(licenceKey).getManager().find(VenusUser.class, userId);
            getEmHandler(licenceKey).getManager().getTransaction().begin();
            for (UserOrganisationAssociation assoc : user.getOrganisationAssociations()) {
                if (assoc.getOrganisation().getId().equals(organisationId)) {
                    // The association is managed, so the commit stores the change without a
                    // persist call; when no association matches, the commit writes nothing.
                    assoc.setFinancialYearId(currentFinancialYearId);
                    break;
                }
            }
            getEmHandler(licenceKey).getManager().getTransaction().commit();
        } catch (RuntimeException ex) {
            getEmHandler(licenceKey).getManager().getTransaction().rollback();
            throw ex;
        } finally {
            getEmHandler(licenceKey).closeManager();
        }
    }

    private void copy(VenusUser source, VenusUser destination) {
        destination.setName(source.getName());
        destination.setEmail(source.getEmail());
        destination.setUsername(source.getUsername());
        destination.setSignature(source.getSignature());
        if (!source.getPassword().isEmpty()) {
            // Only overwrite the password when one is given
            destination.setPassword(source.getPassword());
        }
        destination.setSystem(source.getSystem());
        // The association list is taken from the source as is, replacing whatever the stored user
        // had.
        destination.setOrganisationAssociations(source.getOrganisationAssociations());
    }

    @Override
    public VenusUser getDefaultUser(String licenceKey) {
        ServiceLogger.log();
        VenusUser result;
        // The lock is on the class and shared by every licence, so two threads in this JVM cannot
        // both find the user missing and create it twice.
        synchronized (UserServiceImpl.class) {
            result = findByName(licenceKey, DEFAULT_USER_NAME);
            if (result == null) {
                VenusUser defaultUser = new VenusUser();
                defaultUser.setName(DEFAULT_USER_NAME);
                // This calls the private save, so no executor rights are checked, but the licence
                // user limit still applies outside local mode.
                Long userId = save(licenceKey, defaultUser);
                List<Organisation> organisations = getEmHandler(licenceKey).getManager().createNamedQuery("Organisation.findAll").getResultList();
                for (Organisation org : organisations) {
                    attachOrganisation(licenceKey, userId, org.getId());
                }
                // The user is read again by name so the returned user includes the associations
                // just attached.
                result = findByName(licenceKey, DEFAULT_USER_NAME);
            }
        }
        return result;
    }

    @Override
    public List<VenusUser> getUsers(String licenceKey) {
        return getEmHandler(licenceKey).getManager().createNamedQuery("VenusUser.findAll").getResultList();
    }

    @Override
    public VenusUser getUserByLoginAttempt(String licenceKey, String username, String password) {
        try {
            // Exactly one user must match both the username and the password as stored; no match,
            // several matches or any other error gives null.
            return (VenusUser) getEmHandler(licenceKey).getManager().createNamedQuery("VenusUser.findByLoginAttempt").setParameter("username", username).setParameter("password", password).getSingleResult();
        } catch (Exception ex) {
            // Failed login: null is returned
        }
        return null;
    }
}
