/*
 * Gives access to each application service: accounts, financial years, connector meta info,
 * organisations, users, vouchers, tax accounts, timeline events, licences, invoices, articles,
 * customers and documents. It also takes a licence key through setLicenceKey.
 */
package se.calrelix.venus.core.service;

import se.calrelix.venus.core.service.invoicing.ArticleService;
import se.calrelix.venus.core.service.invoicing.CustomerService;
import se.calrelix.venus.core.service.invoicing.InvoiceService;
import se.calrelix.venus.core.service.timeline.TimelineEventService;

public interface ServiceProvider {

	public AccountService getAccountService();

	public FinancialYearService getFinancialYearService();

	public MetaInfoService getMetaInfoService();

	public OrganisationService getOrganisationService();

	public UserService getUserService();

	public VoucherService getVoucherService();

	public TaxAccountService getTaxAccountService();

	public TimelineEventService getTimelineEventService();

	public LicenceService getLicenceService();

	public InvoiceService getInvoiceService();

	public ArticleService getArticleService();

	public CustomerService getCustomerService();

	public DocumentService getDocumentService();

	public void setLicenceKey(String key);

}
