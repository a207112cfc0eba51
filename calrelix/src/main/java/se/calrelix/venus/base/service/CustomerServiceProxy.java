/*
 * Forwards customer lookups and writes to the customer service with this proxy's fingerprint; save
 * and delete send each notification both through this instance and through a static observable
 * shared by all instances.
 */
package se.calrelix.venus.base.service;

import java.util.List;

import se.calrelix.venus.core.domain.invoicing.Customer;
import se.calrelix.venus.core.service.ServiceProvider;

public class CustomerServiceProxy extends ObservableServiceProxy {

	private final ServiceProvider serviceProvider;
	private final String fingerprint;
	/**
	 * Static, so one object serves every CustomerServiceProxy; code that obtains it through
	 * getCommonObservable receives the notifications from writes made through any proxy, whatever
	 * its fingerprint.
	 */
	private static final ObservableServiceProxy commonObservable = new ObservableServiceProxy();

	public CustomerServiceProxy(ServiceProvider serviceProvider, String fingerprint) {
		this.serviceProvider = serviceProvider;
		this.fingerprint = fingerprint;
	}

	public static ObservableServiceProxy getCommonObservable() {
		return commonObservable;
	}
	
	public Customer findById(Long id) {
		return serviceProvider.getCustomerService().findById(fingerprint, id);
	}

	public Customer findByNumber(String number) {
		return serviceProvider.getCustomerService().findByNumber(fingerprint, number);
	}

	public List<Customer> findAll() {
		return serviceProvider.getCustomerService().findAll(fingerprint);
	}
	
	public Long save(Customer customer) {
		Long result = serviceProvider.getCustomerService().save(fingerprint, customer);
        notifyFromDispatchThread(result);
        // Sent after the instance notification, with the same id as payload.
        commonObservable.notifyFromDispatchThread(result);
        return result;
	}

	public Long delete(Customer customer) {
		Long result = serviceProvider.getCustomerService().delete(fingerprint, customer);
        notifyFromDispatchThread(result);
        commonObservable.notifyFromDispatchThread(result);
        return result;
	}
}
