package se.calrelix.venus.box.exporting;

import java.util.ArrayList;
import java.util.List;

import se.calrelix.venus.base.session.HandlerFactory;
import se.calrelix.venus.base.session.Session;
import se.calrelix.venus.core.domain.AccountingPlan;
import se.calrelix.venus.core.domain.FinancialYear;
import se.calrelix.venus.core.domain.Voucher;
import se.calrelix.venus.core.domain.VoucherNumberSeries;
import se.calrelix.venus.core.domain.meta.Organisation;
import se.digitman.lightxml.XmlDocument;
import se.digitman.lightxml.XmlNode;

/**
 * Transform an organisation to a LightXml document containing the folder
 * content.
 */
public class OrganisationToBoxDocumentParser {

	private final Organisation organisation;
	/**
	 * Null means every financial year is exported.
	 */
	private FinancialYear financialYear;

	/**
	 * Constructor.
	 * 
	 * @param organisation
	 *            the organisation to parse
	 */
	public OrganisationToBoxDocumentParser(Organisation organisation) {
		this(organisation, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param organisation
	 *            the organisation to parse
	 * @param financialYear
	 *            the financial year after which the last year will not be
	 *            exported
	 */
	public OrganisationToBoxDocumentParser(Organisation organisation,
			FinancialYear financialYear) {

		this.organisation = organisation;
		this.financialYear = financialYear;
	}

	/**
	 * Execute the parsing.
	 * 
	 * @return the final XmlDocument
	 */
	public XmlDocument process() {

		XmlNode box = (new BoxNodeExporter(organisation,
				createDetachedFinancialYears())).getXmlNode();

		XmlDocument result = new XmlDocument(box);
		// The encoding goes on the document head and the version on the root element.
		result.getHead().addAttribute("encoding", "UTF-8");
		result.getRoot().addAttribute("version", "1.0");

		return result;
	}

	/**
	 * Create detached copies of the financial years that start before the
	 * given financial year ends, keeping only vouchers that are not
	 * substituted.
	 */
	private List<FinancialYear> createDetachedFinancialYears() {
		// This one session supplies the years, accounts and vouchers for this database.
		Session session = HandlerFactory.getSessionHandler().getSession(
				organisation.getDatabaseName());

		List<FinancialYear> financialYears = session.getFinancialYearService()
				.findAll();
		List<FinancialYear> detachedFinancialYears = new ArrayList<FinancialYear>();

		for (FinancialYear financialYear : financialYears) {
			// Years starting on or after the given year's stop date are skipped. A year starting
			// exactly on that stop date is skipped too.
			if (this.financialYear != null
					&& !financialYear.getStartDate().before(
							this.financialYear.getStopDate())) {
				continue;
			}

			// Only the year, plan and series are new objects. The vouchers added are the ones the
			// voucher service returned.
			FinancialYear detachedFinancialYear = new FinancialYear(
					financialYear.getStartDate(), financialYear.getStopDate());
			detachedFinancialYear.setStatus(financialYear.getStatus());
			detachedFinancialYear.setPreliminaryTax(financialYear
					.getPreliminaryTax());

			AccountingPlan detachedAccountingPlan = new AccountingPlan();
			detachedAccountingPlan.setType(financialYear.getAccountingPlan()
					.getType());
			// Accounts are loaded from the account service by plan id rather than read from the
			// year's own plan.
			detachedAccountingPlan.setAccounts(session.getAccountService()
					.findAccountsByAccountingPlanId(
							financialYear.getAccountingPlan().getId()));
			detachedFinancialYear.setAccountingPlan(detachedAccountingPlan);

			for (VoucherNumberSeries voucherNumberSeries : financialYear
					.getVoucherNumberSeriesList()) {
				VoucherNumberSeries detachedVoucherNumberSeries = new VoucherNumberSeries(
						voucherNumberSeries.getLabel(), voucherNumberSeries
								.getName());
				for (Voucher voucher : session.getVoucherService().getVouchers(
						financialYear.getId(), voucherNumberSeries.getLabel())) {
					// Substituted vouchers stay out of the series. They appear only as history
					// nested under the voucher that replaced them.
					if (!voucher.isSubstituted()) {
						detachedVoucherNumberSeries.addVoucher(voucher);
					}
				}
				// A series is added even when every voucher was filtered out, so empty series
				// still appear.
				detachedFinancialYear
						.addVoucherNumberSeries(detachedVoucherNumberSeries);
			}

			detachedFinancialYears.add(detachedFinancialYear);
		}

		return detachedFinancialYears;
	}
}
