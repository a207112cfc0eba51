package se.calrelix.venus.core.service;

import se.calrelix.venus.core.service.exception.ServiceException;

/**
 * Runs the services in this program, on the local data source. Each service is the class named
 * as its interface plus "Impl", in the interface's package.
 */
public class LocalServiceProvider extends AbstractServiceProvider {

    @SuppressWarnings("unchecked")
    @Override
    protected <T> T createServiceObject(Class<T> type) {
        try {
            return (T) Class.forName(type.getName() + "Impl").getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new ServiceException("Tjänsten saknas (" + type.getSimpleName() + ")", ex);
        }
    }

    /**
     * The local mode has no licence server; its services take the key the local mode passes them.
     */
    @Override
    protected void checkLicenceKey() {
    }
}
