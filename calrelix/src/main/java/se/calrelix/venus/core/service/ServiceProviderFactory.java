package se.calrelix.venus.core.service;

import se.calrelix.venus.core.service.remote.RemoteServiceProvider;

/**
 * Simple factory for ServiceProviders.
 */
public class ServiceProviderFactory {

	public enum ServiceType {
		LOCAL, RMI, HTTP, HTTPS, HESSIAN, BURLAP
	}

	/**
	 * Creates a ServiceProvider of the given type.
	 * 
	 * @param type
	 *            The type of ServiceProvider to create.
	 * @return The created ServiceProvider.
	 */
	public static ServiceProvider getServiceProvider(ServiceType type) {
		if (type.equals(ServiceType.LOCAL)) {
			return new LocalServiceProvider();
		} else {
			return new RemoteServiceProvider(type.name().toLowerCase());
		}
	}

}
