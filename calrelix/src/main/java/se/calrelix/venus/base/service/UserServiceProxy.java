/*
 * Forwards user operations to the user service from the ServiceProvider and adds the licence key
 * fixed at construction. Attaching and detaching organisations, saves, deletes and financial-year
 * changes queue an observer notification on the event dispatch thread after the service call.
 * setCurrentFinancialYearId reads the current value first, and it writes and notifies only when
 * that value differs.
 */
package se.calrelix.venus.base.service;

import java.util.List;

import se.calrelix.venus.core.domain.meta.VenusUser;
import se.calrelix.venus.core.service.ServiceProvider;

public class UserServiceProxy extends ObservableServiceProxy {

    private final ServiceProvider serviceProvider;
    private final String licenceKey;

    public UserServiceProxy(ServiceProvider serviceProvider, String licenceKey) {
        this.serviceProvider = serviceProvider;
        this.licenceKey = licenceKey;
    }

    public void attachOrganisation(Long userId, Long organisationId) {
        serviceProvider.getUserService().attachOrganisation(licenceKey, userId, organisationId);

        // The notification argument is the organisation id, not the user id, both here and in
        // detachOrganisation.
        notifyFromDispatchThread(organisationId);
    }

    public void detachOrganisation(Long userId, Long organisationId) {
        serviceProvider.getUserService().detachOrganisation(licenceKey, userId, organisationId);

        notifyFromDispatchThread(organisationId);
    }

    public VenusUser find(Long id) {
        return serviceProvider.getUserService().find(licenceKey, id);
    }

    public VenusUser findByName(String name) {
        return serviceProvider.getUserService().findByName(licenceKey, name);
    }

    public Long getCurrentFinancialYearId(Long userId, Long organisationId) {
        return serviceProvider.getUserService().getCurrentFinancialYearId(licenceKey, userId, organisationId);
    }

    public VenusUser getDefaultUser() {
        return serviceProvider.getUserService().getDefaultUser(licenceKey);
    }

    public List<VenusUser> getUsers() {
        return serviceProvider.getUserService().getUsers(licenceKey);
    }

    public Long save(VenusUser userToSave, VenusUser executor) {
        Long result = serviceProvider.getUserService().save(licenceKey, userToSave, executor);

        notifyFromDispatchThread(result);

        return result;
    }

    public Long delete(VenusUser userToSave, VenusUser executor) {
        Long result = serviceProvider.getUserService().delete(licenceKey, userToSave, executor);

        // Observers receive the Long returned by delete, not the user that was deleted.
        notifyFromDispatchThread(result);

        return result;
    }

    public void setCurrentFinancialYearId(Long userId, Long organisationId, Long financialYearId) {
        // Example: a current id of 7 with a requested 7 gives no write and no notification, while
        // a current null or 8 writes 7 and notifies with the organisation id. A null request also
        // writes, whatever the current value is.
        Long currentId = serviceProvider.getUserService().getCurrentFinancialYearId(licenceKey, userId, organisationId);
        if (currentId == null || !currentId.equals(financialYearId)) {
            serviceProvider.getUserService().setCurrentFinancialYearId(licenceKey, userId, organisationId, financialYearId);
            notifyFromDispatchThread(organisationId);
        }
    }

    public VenusUser getUserByLoginAttempt(String username,
            String plainPassword) {
        return serviceProvider.getUserService().getUserByLoginAttempt(licenceKey, username, plainPassword);
    }
}
