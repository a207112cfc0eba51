/*
 * Builds a map from each field code of one tax return form to the default accounting plan's
 * accounts that the field covers. The constructor loads the plan and runs process once. process
 * reads the form node from the year's XML resource and matches accounts by number prefix. It drops
 * excluded prefixes and entries whose vat-decleared-yearly flag conflicts with the VAT period.
 * getCodes() rereads the XML on each call, while getAccounts and getCodes(Account) read only the
 * map.
 */
package se.calrelix.venus.core.resource.taxreturnform;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.calrelix.venus.core.domain.Account;
import se.calrelix.venus.core.domain.AccountingPlan;
import se.calrelix.venus.core.domain.meta.OrganisationVatPeriod;
import se.calrelix.venus.core.resource.accountingplan.AccountingPlanProvider;
import se.digitman.lightxml.DocumentToXmlNodeParser;
import se.digitman.lightxml.XmlNode;

public class FormProvider {

	private final String form;
	
	private final int year;
	
	private final OrganisationVatPeriod vatPeriod;
	
	private AccountingPlan accountingPlan;
	
	private Map<String, List<Account>> codeMap = new HashMap<>();
	
	public FormProvider(String form) {
		// Defaults to the 2012 form file and three-month VAT reporting.
		this(form, 2012, OrganisationVatPeriod.THREE_MONTH_VAT);
	}
	
	public FormProvider(String form, int year, OrganisationVatPeriod vatPeriod) {
		this.form = form;
		this.year = year;
		this.vatPeriod = vatPeriod;
		
		accountingPlan = new AccountingPlanProvider().getDefaultAccountingPlan();
		
		// codeMap was just initialised empty, so process runs on every construction.
		if (codeMap.isEmpty()) {
			process();
		}
	}
	
	private void process() {
		
		for (XmlNode fieldNode : getFormNode().getChildren("field")) {
			
			// Collect the accounts matching the field, filtered by exclusions and vat period
			List<Account> accountList = new ArrayList<>();
			
			for (Account account : accountingPlan.getAccounts()) {
				
				// An account is added once for each accounts node it matches, so overlapping
				// prefixes can list it twice.
				for (XmlNode node : fieldNode.getChildren("accounts")) {
					
					// This is a text prefix match, so number 30 takes account 3010 but not 2030.
					if (!String.valueOf(account.getNumber()).startsWith(node.getAttribute("number"))) {
						continue;
					}
					
					// If excluded-accounts, make sure that this account is not in list
					boolean addAccount = true;
					
					for (XmlNode xmlNode : fieldNode.getChildren("excluded-accounts")) {
						
						if (String.valueOf(account.getNumber()).startsWith(xmlNode.getAttribute("number"))) {
							addAccount = false;
							break;
						}
					}
					
					// With twelve-month VAT a node flagged false drops the account, and with any
					// other period a node flagged true drops it; a node without the flag drops
					// nothing.
					if (node.hasAttribute("vat-decleared-yearly")) {
						
						if (vatPeriod == OrganisationVatPeriod.TWELVE_MONTH_VAT) {
							
							if (node.getAttribute("vat-decleared-yearly").equals("false")) {
								addAccount = false;
							}
						}
						else {
							
							if (node.getAttribute("vat-decleared-yearly").equals("true")) {
								addAccount = false;
							}
						}
					}
					
					if (addAccount) {
						accountList.add(account);
					}
				}
			}
			
			// Fields without a code use income-code, and a repeated code replaces the earlier
			// field's list.
			String code = fieldNode.getAttribute("code") == null ? fieldNode.getAttribute("income-code") : fieldNode.getAttribute("code");
			this.codeMap.put(code, accountList);
		}
	}
	
    public List<Account> getAccounts(String code) {
		// Returns null for a code that is not in the form.
		return codeMap.get(code);
	}
	
	public List<String> getCodes() {

		List<String> codes = new ArrayList<>();
		
		// Codes come in file order and repeats are kept, unlike the map's keys.
		for (XmlNode node : getFormNode().getChildren("field")) {
			
			String code = node.getAttribute("code") == null ? node.getAttribute("income-code") : node.getAttribute("code");
			codes.add(code);
		}

		return codes;
	}
	
	public List<String> getCodes(Account account) {
		
		List<String> codes = new ArrayList<>();
		
		// The order follows the HashMap, and the break adds each code at most once.
		for (String code : codeMap.keySet()) {
			for (Account acc : getAccounts(code)) {
				if (account.getNumber().equals(acc.getNumber())) {
					codes.add(code);
					break;
				}
			}
		}
		
		return codes;
	}
	
	private XmlNode getFormNode() {

		Reader reader = null;

		try {
			// The resource is picked by year, so 2011 reads tax-return-forms-2011.xml.
			reader = new InputStreamReader(getClass().getResourceAsStream(
					"/se/calrelix/venus/core/resource/taxreturnform/tax-return-forms-" + year + ".xml"), "UTF-8");
			XmlNode doc = new DocumentToXmlNodeParser(reader).parse();
			
			for (XmlNode node : doc.getChildren("form")) {
				
				// The first form whose name attribute equals form is returned.
				if (node.getAttribute("name").equals(form)) {
					
					return node;
				}
			}
		}
		catch (Exception ex) {
			// Read and parse errors are logged, and the method then returns null.
			Logger.getLogger(FormProvider.class.getName()).log(Level.SEVERE, null, ex);
		}
		finally {
			
			try {
				reader.close();
			}
			catch (IOException ex) {
				Logger.getLogger(FormProvider.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		
		return null;
	}
	
	/**
	 * Prints every code of the 2011 INK2 form with its accounts under twelve-month VAT.
	 */
	public static void main(String[] args) {
		
		FormProvider provider = new FormProvider("INK2", 2011, OrganisationVatPeriod.TWELVE_MONTH_VAT);
		
		for (String code : provider.getCodes()) {
			
			System.out.println("SRU-kod: " + code);
			System.out.println("Konton:");
			
			for (Account account : provider.getAccounts(code)) {
				System.out.println(account.toString());
			}
		}
	}
}
