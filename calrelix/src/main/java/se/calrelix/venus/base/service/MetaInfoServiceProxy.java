package se.calrelix.venus.base.service;

import java.util.ArrayList;

import se.calrelix.venus.core.service.MetaInfoService;
import se.calrelix.venus.core.service.ServiceProvider;

/**
 * Looks up the MetaInfoService from the provider on every call instead of keeping it, so whatever
 * service the provider returns at the time is the one used.
 */
public class MetaInfoServiceProxy extends ObservableServiceProxy implements MetaInfoService {
    /**
     * The provider of the delegate.
     */
    private final ServiceProvider serviceProvider;

    /**
     * Creates a new proxy for the provided service provider.
     * 
     * @param serviceProvider
     *            the provider of the delegate that the proxy will use for its operations.
     */
    public MetaInfoServiceProxy(ServiceProvider serviceProvider) {
        // Ensure(s).
        if (serviceProvider == null) {
            throw new NullPointerException(
                    "ServiceProvider f\u00e5r inte vara null");
        }

        this.serviceProvider = serviceProvider;
    }

    @Override
    public ArrayList<String> getDatabaseConnectorNames() {
        return serviceProvider.getMetaInfoService().getDatabaseConnectorNames();
    }
    
    @Override
    public void setConnector(final String connectorName) {
        serviceProvider.getMetaInfoService().setConnector(connectorName);
        // Observers get a null argument and must re-read any state they need. If setConnector
        // throws, no notification is sent.
        notifyFromDispatchThread(null);
    }
}
