/*
 * Forwards invoice reads and writes to the invoice service with this proxy's fingerprint and
 * routes every notification both to this instance and to a static observable shared by all
 * InvoiceServiceProxy instances.
 */
package se.calrelix.venus.base.service;

import java.util.List;

import se.calrelix.venus.core.domain.invoicing.Invoice;
import se.calrelix.venus.core.service.ServiceProvider;

public class InvoiceServiceProxy extends ObservableServiceProxy {

	private final ServiceProvider serviceProvider;
	private final String fingerprint;
	private static final ObservableServiceProxy commonObservable = new ObservableServiceProxy();

	public InvoiceServiceProxy(ServiceProvider serviceProvider, String fingerprint) {
		this.serviceProvider = serviceProvider;
		this.fingerprint = fingerprint;
	}

	public static ObservableServiceProxy getCommonObservable() {
		return commonObservable;
	}

	/**
	 * Because this overrides the notify hook instead of adding calls in save and delete as
	 * CustomerServiceProxy does, any notification this class raises also reaches the shared
	 * observable.
	 */
	@Override
	protected void notifyFromDispatchThread(Object object) {
		super.notifyFromDispatchThread(object);
		commonObservable.notifyFromDispatchThread(object);
	}

	public Invoice findById(Long id) {
		return serviceProvider.getInvoiceService().findById(fingerprint, id);
	}
	
	public List<Invoice> findAll() {
		return serviceProvider.getInvoiceService().findAll(fingerprint);
	}
	
	public Long save(Invoice invoice) {
		Long result = serviceProvider.getInvoiceService().save(fingerprint, invoice);
        notifyFromDispatchThread(result);
        return result;
	}

	public Long delete(Invoice invoice) {
		Long result = serviceProvider.getInvoiceService().delete(fingerprint, invoice);
        notifyFromDispatchThread(invoice);
        return result;
	}
}
