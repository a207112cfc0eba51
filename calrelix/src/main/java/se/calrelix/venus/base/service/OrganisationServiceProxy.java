/*
 * Wraps the organisation service from the ServiceProvider and adds the licence key fixed at
 * construction to each call. Reads pass straight through. Delete and save also queue an observer
 * notification on the event dispatch thread once the service call returns. The service is fetched
 * from the provider anew on every call.
 */
package se.calrelix.venus.base.service;

import java.util.List;

import se.calrelix.venus.core.domain.meta.Organisation;
import se.calrelix.venus.core.service.ServiceProvider;

public class OrganisationServiceProxy extends ObservableServiceProxy {
    private final ServiceProvider serviceProvider;
    private final String licenceKey;

    public OrganisationServiceProxy(ServiceProvider serviceProvider, String licenceKey) {
        this.serviceProvider = serviceProvider;
        this.licenceKey = licenceKey;
    }

    public void delete(Long id) {
        serviceProvider.getOrganisationService().delete(licenceKey, id);
        // Observers receive the deleted id. If the service delete throws, no notification is
        // queued.
        notifyFromDispatchThread(id);
    }

    public Organisation find(Long id) {
        return serviceProvider.getOrganisationService().find(licenceKey, id);
    }

    public List<Organisation> findAll() {
        return serviceProvider.getOrganisationService().findAll(licenceKey);
    }

    public Organisation findByFingerprintAndUserId(String fingerprint, Long userId) {
        return serviceProvider.getOrganisationService().findByFingerprintAndUserId(licenceKey, fingerprint, userId);
    }

    public List<Organisation> findByUserId(Long userId) {
        return serviceProvider.getOrganisationService().findByUserId(licenceKey, userId);
    }

    public Long save(Organisation organisationToSave) {
        Long result = serviceProvider.getOrganisationService().save(licenceKey, organisationToSave);
        // Observers receive the saved organisation, read back through find. This costs a second
        // service call before the notification is queued, and a failing find stops the id from
        // being returned.
        notifyFromDispatchThread(find(result));

        return result;
    }
    
    public Boolean fingerprintExistsForUser(String fingerprint, Long userId) {
        return serviceProvider.getOrganisationService().fingerprintExistsForUser(licenceKey, fingerprint, userId);
    }
    
    public List<Organisation> findByName(String name) {
        return serviceProvider.getOrganisationService().findByName(licenceKey, name);
    }

    public List<Organisation> findByNameAndUserId(String name, Long userId) {
        return serviceProvider.getOrganisationService().findByNameAndUserId(licenceKey, name, userId);
    }
}
